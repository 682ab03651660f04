/*
 * Carries the callee's acceptance of one call together with its SDP answer, validated once when
 * built, and compares and hashes by call id and answer text.
 */
package app.call.mailbox;

import app.signaling.SdpValidator;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callee acceptance and the SDP answer.
 */
public final class CallAcceptSignal extends CallSignal {
    public final CallId callId;
    public final String sdpAnswer;

    public CallAcceptSignal(CallId callId, String sdpAnswer) {
        this.callId = callId;
        this.sdpAnswer = sdpAnswer;
        // Validation runs after both fields are set; since the fields are final and String is
        // immutable, the answer that was checked is the one the signal keeps.
        SdpValidator.validateSdp(sdpAnswer);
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
        if (!(other instanceof CallAcceptSignal)) {
            return false;
        }
        CallAcceptSignal signal = (CallAcceptSignal) other;
        if (!Intrinsics.areEqual(callId, signal.callId)) {
            return false;
        }
        if (!Intrinsics.areEqual(sdpAnswer, signal.sdpAnswer)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode over the id bytes gives the same value as CallId.hashCode, so signals
        // with equal ids contribute equally.
        int result = Arrays.hashCode(callId.bytes) * 31;
        return sdpAnswer.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "Accept(callId=" + callId + ", sdpAnswer=" + sdpAnswer + ")";
    }
}
