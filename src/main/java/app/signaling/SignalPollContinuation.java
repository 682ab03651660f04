/*
 * Saved state for a suspended NativeSignalSession.acceptAnswer call, holding the pending
 * SignalingInvite. Resuming stores the result and re-enters acceptAnswer with this continuation.
 */
package app.signaling;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SignalPollContinuation extends ContinuationImpl {
    public SignalingInvite pending;
    public Object lastResult;
    public final NativeSignalSession owner;
    public int suspendState;

    public SignalPollContinuation(NativeSignalSession session, ContinuationImpl continuation) {
        super(continuation);
        this.owner = session;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.lastResult = obj;
        // Sets the sign bit of suspendState and keeps its lower bits.
        this.suspendState |= Integer.MIN_VALUE;
        return this.owner.acceptAnswer(null, this);
    }
}
