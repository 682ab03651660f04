/*
 * Records that the callee declined one call and the reason given, compared and hashed by call id
 * and reason.
 */
package app.call.mailbox;

import app.renbero.shared.call.CallSignalReason;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * The callee declines the call.
 */
public final class CallDeclineSignal extends CallSignal {
    public final CallId callId;
    public final CallSignalReason reason;

    public CallDeclineSignal(CallId callId, CallSignalReason reason) {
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
        if (!(other instanceof CallDeclineSignal)) {
            return false;
        }
        CallDeclineSignal signal = (CallDeclineSignal) other;
        if (!Intrinsics.areEqual(callId, signal.callId)) {
            return false;
        }
        // Reason is compared with == by reference; the call id is compared by its byte content
        // through CallId.equals.
        return reason == signal.reason;
    }

    @Override
    public final int hashCode() {
        // Id bytes hash as CallId.hashCode does, then the reason is added, so the result is idHash
        // * 31 + reasonHash.
        int result = Arrays.hashCode(callId.bytes) * 31;
        return reason.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "Decline(callId=" + callId + ", reason=" + reason + ")";
    }
}
