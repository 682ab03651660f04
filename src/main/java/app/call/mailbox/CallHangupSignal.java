/*
 * Records that either party ended one call and why, compared and hashed by call id and reason.
 */
package app.call.mailbox;

import app.renbero.shared.call.CallSignalReason;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * Either party ends the call.
 */
public final class CallHangupSignal extends CallSignal {
    public final CallId callId;
    public final CallSignalReason reason;

    public CallHangupSignal(CallId callId, CallSignalReason reason) {
        this.callId = callId;
        this.reason = reason;
    }

    @Override
    public final CallId getCallId() {
        return callId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallHangupSignal)) {
            return false;
        }
        CallHangupSignal signal = (CallHangupSignal) other;
        if (!Intrinsics.areEqual(callId, signal.callId)) {
            return false;
        }
        // Reason is matched by reference with ==; a hangup never equals a decline even with the
        // same id and reason, because the type check is exact.
        return reason == signal.reason;
    }

    @Override
    public final int hashCode() {
        // Equal to idHash * 31 + reasonHash, where idHash matches CallId.hashCode.
        int result = Arrays.hashCode(callId.bytes) * 31;
        return reason.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "Hangup(callId=" + callId + ", reason=" + reason + ")";
    }
}
