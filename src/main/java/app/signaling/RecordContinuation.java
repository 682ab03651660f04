/*
 * Saved state for a suspended NativeSignalSession.getNetworkRoute call, holding the session entry
 * and a timestamp. Resuming stores the result and re-enters getNetworkRoute with this
 * continuation.
 */
package app.signaling;

import app.browser.BrowserNativeSession;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RecordContinuation extends ContinuationImpl {
    public BrowserNativeSession entry;
    public Object lastResult;
    public final NativeSignalSession owner;
    public int suspendState;
    public long timestamp;

    public RecordContinuation(NativeSignalSession session, ContinuationImpl continuation) {
        super(continuation);
        this.owner = session;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.lastResult = obj;
        // Sets the sign bit of suspendState and keeps its lower bits.
        this.suspendState |= Integer.MIN_VALUE;
        return this.owner.getNetworkRoute(0L, this);
    }
}
