package app.call.mailbox;

/**
 * A broker HTTP response body; its content is never printed.
 */
public final class TurnBrokerHttpResultBody extends BrokerResponse {
    public final byte[] body;

    /**
     * The array is kept as given, not copied; no equals is defined, so comparison is by identity.
     */
    public TurnBrokerHttpResultBody(byte[] body) {
        this.body = body;
    }

    @Override
    public final String toString() {
        return "TurnBrokerHttpResult.Body(<redacted>)";
    }
}
