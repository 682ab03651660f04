/*
 * Saved state for a suspended NativeSignalSession.applyAnswer call, holding the candidate message,
 * the session entry and a timestamp across suspensions. Resuming stores the result and re-enters
 * applyAnswer with this continuation.
 */
package app.signaling;

import app.browser.BrowserNativeSession;

import app.browser.SignalMessage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CandidateContinuation extends ContinuationImpl {
    public SignalMessage candidate;
    public BrowserNativeSession entry;
    public Object lastResult;
    public final NativeSignalSession owner;
    public int suspendState;
    public long timestamp;

    public CandidateContinuation(NativeSignalSession session, ContinuationImpl continuation) {
        super(continuation);
        this.owner = session;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.lastResult = obj;
        // Sets the sign bit of suspendState and leaves its lower bits unchanged.
        this.suspendState |= Integer.MIN_VALUE;
        return this.owner.applyAnswer(0L, null, this);
    }
}
