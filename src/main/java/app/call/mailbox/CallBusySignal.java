/*
 * Marks one call as busy; the call id is the whole identity of the signal.
 */
package app.call.mailbox;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * The callee is busy.
 */
public final class CallBusySignal extends CallSignal {
    public final CallId callId;

    public CallBusySignal(CallId callId) {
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
        // The class is final and matched exactly, so a busy signal never equals a ringing or other
        // signal for the same call id.
        if (!(other instanceof CallBusySignal)) {
            return false;
        }
        CallBusySignal signal = (CallBusySignal) other;
        if (!Intrinsics.areEqual(callId, signal.callId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes exactly like the CallId itself, which matches equals comparing only the id.
        return Arrays.hashCode(callId.bytes);
    }

    @Override
    public final String toString() {
        return "Busy(callId=" + callId + ")";
    }
}
