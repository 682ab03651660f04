/*
 * Suspended-call state for BrowserLinkManager.connectSession, holding generation, callback,
 * deadline and payload; m saves the resumed value, sets labelBits' top bit and calls
 * connectSession with zero, nulls and itself.
 */
package app.signaling;

public final class OfferContinuation extends z6.c_2 {
    public final BrowserLinkManager client;
    public long generation;
    public kotlin.jvm.functions.Function0 callback;
    public Long deadline;
    public byte[] payload;
    public Object result;
    public int labelBits;

    public OfferContinuation(BrowserLinkManager client, z6.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object m(Object obj) {
        result = obj;
        labelBits |= Integer.MIN_VALUE;
        return client.connectSession(0L, null, null, null, this);
    }

}
