/*
 * Signals, as a ChatEvent, that a session with a peer is ready, carrying the peer's fingerprint
 * and whether it is verified.
 */
package app.renbero.delivery2;

import kotlin.jvm.internal.Intrinsics;

public final class SessionReady extends ChatEvent {
    public final String peerHex;
    public final String fingerprint;
    public final boolean verified;

    /**
     * peerHex and fingerprint are both required and throw from checkNotNullParameter when null.
     */
    public SessionReady(String peerHex, String fingerprint, boolean verified) {
        Intrinsics.checkNotNullParameter(peerHex, "peerHex");
        Intrinsics.checkNotNullParameter(fingerprint, "fingerprint");
        this.peerHex = peerHex;
        this.fingerprint = fingerprint;
        this.verified = verified;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof SessionReady)) return false;
        SessionReady o = (SessionReady) other;
        if (!Intrinsics.areEqual(this.peerHex, o.peerHex)) return false;
        if (!Intrinsics.areEqual(this.fingerprint, o.fingerprint)) return false;
        // Equal peer and fingerprint are not enough: a verified and an unverified session event
        // compare unequal.
        return this.verified == o.verified;
    }

    @Override
    public int hashCode() {
        int result = peerHex.hashCode();
        result = result * 31 + fingerprint.hashCode();
        // The verified flag adds 1231 or 1237 after two rounds of the 31 mix, keeping the two
        // states apart in hashed collections.
        result = result * 31 + Boolean.hashCode(verified);
        return result;
    }

    @Override
    public String toString() {
        return "SessionReady(peerHex=" + peerHex + ", fingerprint=" + fingerprint + ", verified=" + verified + ')';
    }
}
