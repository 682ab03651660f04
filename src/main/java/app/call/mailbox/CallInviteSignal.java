/*
 * Carries a caller's invite for one call with the signalled medium and the SDP offer, validated
 * once when built, and compares and hashes all three fields.
 */
package app.call.mailbox;

import app.signaling.SdpValidator;
import app.renbero.internal.DigestMixer;

import app.renbero.shared.call.CallSignalMedium;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * Caller invite with the SDP offer.
 */
public final class CallInviteSignal extends CallSignal {
    public final CallId callId;
    public final CallSignalMedium medium;
    public final String sdpOffer;

    public CallInviteSignal(CallId callId, CallSignalMedium medium, String sdpOffer) {
        this.callId = callId;
        this.medium = medium;
        this.sdpOffer = sdpOffer;
        // Runs after every field is set; all are final and the offer is an immutable String, so
        // the offer that passed validation is the one kept.
        SdpValidator.validateSdp(sdpOffer);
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
        if (!(other instanceof CallInviteSignal)) {
            return false;
        }
        CallInviteSignal signal = (CallInviteSignal) other;
        if (!Intrinsics.areEqual(callId, signal.callId)) {
            return false;
        }
        if (medium != signal.medium) {
            return false;
        }
        if (!Intrinsics.areEqual(sdpOffer, signal.sdpOffer)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Arrays.hashCode(callId.bytes) * 31;
        // The hash works out to idHash * 961 + mediumHash * 31 + offerHash, with idHash equal to
        // CallId.hashCode and overflow wrapping around.
        result = (medium.hashCode() + result) * 31;
        return sdpOffer.hashCode() + result;
    }

    @Override
    public final String toString() {
        return DigestMixer.appendTail(new StringBuilder("Invite(callId=").append(callId).append(", medium=")
                .append(medium).append(", sdpOffer="), sdpOffer, ")");
    }
}
