/*
 * Saved state for a suspended NativeSignalSession.connect call. It keeps the pending offer, the
 * channel, the expiry and the last result between suspensions, and on resume re-enters connect
 * with itself.
 */
package app.signaling;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AnswerLookupContinuation extends ContinuationImpl {
    public long expiresAt;
    public Object lastResult;
    public ReceivedSignalingOffer pendingEntry;
    public final NativeSignalSession owner;
    public BrowserTextChannel signaling;
    public int suspendState;

    public AnswerLookupContinuation(NativeSignalSession session, ContinuationImpl continuation) {
        super(continuation);
        this.owner = session;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.lastResult = obj;
        // Sets the sign bit of suspendState and keeps its lower bits, before connect is
        // re-entered.
        this.suspendState |= Integer.MIN_VALUE;
        return this.owner.connect(null, this);
    }
}
