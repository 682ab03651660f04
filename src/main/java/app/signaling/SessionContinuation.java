/*
 * Saved state for a suspended NativeSessionAdapter.acceptOffer call. Resuming stores the result
 * and re-enters acceptOffer with this continuation.
 */
package app.signaling;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionContinuation extends ContinuationImpl {
    public Object lastResult;
    public final NativeSessionAdapter owner;
    public int suspendState;

    public SessionContinuation(NativeSessionAdapter adapter, ContinuationImpl continuation) {
        super(continuation);
        this.owner = adapter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.lastResult = obj;
        // Sets the sign bit of suspendState and keeps its lower bits.
        this.suspendState |= Integer.MIN_VALUE;
        return this.owner.acceptOffer(null, this);
    }
}
