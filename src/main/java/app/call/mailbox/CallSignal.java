package app.call.mailbox;

/**
 * A call signal, addressed to one call.
 */
public abstract class CallSignal {

    /**
     * Every signal type returns the id of the call it addresses.
     */
    public abstract CallId getCallId();
}
