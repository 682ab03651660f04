/*
 * Saved state for a suspended NativeSignalSession.awaitSdp call, holding the WebRtcSdpType across
 * suspensions. Resuming stores the result and re-enters awaitSdp with this continuation.
 */
package app.signaling;

import app.renbero.online.WebRtcSdpType;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SdpTypeContinuation extends ContinuationImpl {
    public Object lastResult;
    public final NativeSignalSession owner;
    public WebRtcSdpType sdpType;
    public int suspendState;

    public SdpTypeContinuation(NativeSignalSession session, ContinuationImpl continuation) {
        super(continuation);
        this.owner = session;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.lastResult = obj;
        // Sets the sign bit of suspendState and keeps its lower bits.
        this.suspendState |= Integer.MIN_VALUE;
        return this.owner.awaitSdp(0L, null, this);
    }
}
