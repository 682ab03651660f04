/*
 * Carries one trickled ICE candidate line for one call, refusing empty, oversized or NUL-bearing
 * text when built, and compares by call id and candidate.
 */
package app.call.mailbox;

import app.renbero.regex.StringUtils;
import kotlin.text.StringsKt;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * One trickled ICE candidate.
 */
public final class CallIceCandidateSignal extends CallSignal {
    public final CallId callId;
    public final String candidate;

    public CallIceCandidateSignal(CallId callId, String candidate) {
        this.callId = callId;
        this.candidate = candidate;
        // The limit is on UTF-8 bytes, not characters: 300 characters that each encode to two
        // bytes make 600 bytes and are rejected, while 512 ASCII characters pass.
        byte[] encoded = StringsKt.encodeToByteArray(candidate);
        if (encoded.length == 0 || encoded.length > 512) {
            throw new IllegalArgumentException("invalid candidate size");
        }
        // A NUL anywhere is refused even when the size is within 1 to 512 bytes; a candidate of a
        // single NUL is one byte and fails only here.
        if (StringUtils.contains(candidate, '\0')) {
            throw new IllegalArgumentException("candidate must not contain NUL");
        }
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
        if (!(other instanceof CallIceCandidateSignal)) {
            return false;
        }
        CallIceCandidateSignal signal = (CallIceCandidateSignal) other;
        if (!Intrinsics.areEqual(callId, signal.callId)) {
            return false;
        }
        if (!Intrinsics.areEqual(candidate, signal.candidate)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Arrays.hashCode(callId.bytes) * 31;
        return candidate.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "IceCandidate(callId=" + callId + ", candidate=" + candidate + ")";
    }
}
