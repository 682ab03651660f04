/*
 * Records which candidate kinds the chosen ICE route uses on each side and, optionally, its
 * round-trip time, as an immutable value.
 */
package app.call.mailbox;

import app.renbero.shared.call.CallIceCandidateKind;

import kotlin.jvm.internal.Intrinsics;

/**
 * The candidate kinds of the selected ICE route and its round-trip time.
 */
public final class CallIceRouteEvidence {
    public final CallIceCandidateKind local;
    public final CallIceCandidateKind remote;
    /**
     * Null when no round-trip time is known; equals treats two nulls as equal.
     */
    public final Integer roundTripMs;

    public CallIceRouteEvidence(CallIceCandidateKind local, CallIceCandidateKind remote, Integer roundTripMs) {
        this.local = local;
        this.remote = remote;
        this.roundTripMs = roundTripMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallIceRouteEvidence)) {
            return false;
        }
        CallIceRouteEvidence evidence = (CallIceRouteEvidence) other;
        // Local and remote kinds are compared with != by reference, and their order matters:
        // swapping them gives a different value.
        if (local != evidence.local) {
            return false;
        }
        if (remote != evidence.remote) {
            return false;
        }
        if (!Intrinsics.areEqual(roundTripMs, evidence.roundTripMs)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = local.hashCode() * 31;
        result = (remote.hashCode() + result) * 31;
        // A null round-trip time adds 0, the same as Integer 0 would, so null and 0 hash alike
        // though equals keeps them apart.
        return result + (roundTripMs == null ? 0 : roundTripMs.hashCode());
    }

    @Override
    public final String toString() {
        return "CallIceRouteEvidence(local=" + local + ", remote=" + remote + ", roundTripMs=" + roundTripMs + ")";
    }
}
