/*
 * Saved state for a suspended BrowserLinkManager.reconnect call: m stores the value it resumes
 * with, sets the top bit of labelBits and calls reconnect again with placeholder arguments and
 * itself.
 */
package app.signaling;

public final class AnswerContinuation extends z6.c_2 {
    public final BrowserLinkManager client;

    public long generation;
    public kotlin.jvm.functions.Function0 callback;

    public Object result;

    public int labelBits;

    public AnswerContinuation(BrowserLinkManager client, z6.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.client.reconnect(null,
                0L, null, this);
    }
}
