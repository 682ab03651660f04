/*
 * Tells the caller that one call is ringing at the callee; the call id is the only content of the
 * signal.
 */
package app.call.mailbox;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * The callee is ringing.
 */
public final class CallRingingSignal extends CallSignal {
    public final CallId callId;

    public CallRingingSignal(CallId callId) {
        this.callId = callId;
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
        // Matched on the exact final class, so a ringing signal never equals a busy signal for the
        // same call.
        if (!(other instanceof CallRingingSignal)) {
            return false;
        }
        CallRingingSignal signal = (CallRingingSignal) other;
        if (!Intrinsics.areEqual(callId, signal.callId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Same value as CallId.hashCode, consistent with equals comparing the id alone.
        return Arrays.hashCode(callId.bytes);
    }

    @Override
    public final String toString() {
        return "Ringing(callId=" + callId + ")";
    }
}
