/*
 * Immutable value for one pairing candidate: a code, the peer id in hex, an optional display name,
 * a fingerprint, a short authentication string, an expiry time in milliseconds and a readiness
 * value. The constructor rejects null code, peerHex, fingerprint and sas, while displayName and
 * readiness may be null. Equality, hashing and toString each cover all seven fields, so two
 * candidates that differ only in expiry are distinct.
 */
package app.renbero.delivery2;

import app.renbero.mesh.PairingReadiness;
import runtime.Checks;

public final class PairingCandidate {
    public final String code;
    public final String peerHex;
    public final String displayName;
    public final String fingerprint;
    public final String sas;
    public final long expiresAtMs;
    public final PairingReadiness readiness;

    public PairingCandidate(String code, String peerHex, String displayName, String fingerprint, String sas, long expiresAtMs, PairingReadiness readiness) {
        // The four checks run before any field is assigned, so a null argument fails the
        // constructor without building a partly filled object.
        Checks.checkNotNullParameter(code, "code");
        Checks.checkNotNullParameter(peerHex, "peerHex");
        Checks.checkNotNullParameter(fingerprint, "fingerprint");
        Checks.checkNotNullParameter(sas, "sas");
        this.code = code;
        this.peerHex = peerHex;
        this.displayName = displayName;
        this.fingerprint = fingerprint;
        this.sas = sas;
        this.expiresAtMs = expiresAtMs;
        this.readiness = readiness;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PairingCandidate)) return false;
        PairingCandidate otherCandidate = (PairingCandidate) other;
        // Strings are compared by value through Checks.areEqual, but readiness on the last line is
        // compared with ==, by identity.
        if (!Checks.areEqual(this.code, otherCandidate.code)) return false;
        if (!Checks.areEqual(this.peerHex, otherCandidate.peerHex)) return false;
        if (!Checks.areEqual(this.displayName, otherCandidate.displayName)) return false;
        if (!Checks.areEqual(this.fingerprint, otherCandidate.fingerprint)) return false;
        if (!Checks.areEqual(this.sas, otherCandidate.sas)) return false;
        if (this.expiresAtMs != otherCandidate.expiresAtMs) return false;
        return this.readiness == otherCandidate.readiness;
    }

    @Override
    public int hashCode() {
        // displayName and readiness may be null, as the constructor accepts, and then hash as 0.
        int result = this.code.hashCode();
        result = (result * 31) + this.peerHex.hashCode();
        result = (result * 31) + (this.displayName == null ? 0 : this.displayName.hashCode());
        result = (result * 31) + this.fingerprint.hashCode();
        result = (result * 31) + this.sas.hashCode();
        result = (result * 31) + Long.hashCode(this.expiresAtMs);
        return (result * 31) + (this.readiness == null ? 0 : this.readiness.hashCode());
    }

    @Override
    public String toString() {
        // The text holds fingerprint and sas in full, so any log line built from this value
        // carries both.
        return "PairingCandidate(code=" + this.code + ", peerHex=" + this.peerHex + ", displayName=" + this.displayName + ", fingerprint=" + this.fingerprint + ", sas=" + this.sas + ", expiresAtMs=" + this.expiresAtMs + ", readiness=" + this.readiness + ")";
    }
}
