/*
 * Saved state for a suspended NativeSignalSession.createAnswer call, holding the channel and a
 * PreparedNativeSession. Resuming stores the result and re-enters createAnswer with this
 * continuation.
 */
package app.signaling;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ZoneContinuation extends ContinuationImpl {
    public Object lastResult;
    public final NativeSignalSession owner;
    public BrowserTextChannel signaling;
    public int suspendState;
    public PreparedNativeSession zone;

    public ZoneContinuation(NativeSignalSession session, ContinuationImpl continuation) {
        super(continuation);
        this.owner = session;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.lastResult = obj;
        // Sets the sign bit of suspendState and keeps its lower bits.
        this.suspendState |= Integer.MIN_VALUE;
        return this.owner.createAnswer(this);
    }
}
