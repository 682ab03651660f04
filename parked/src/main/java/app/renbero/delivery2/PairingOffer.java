/*
 * Immutable value for a pairing offer: a code, a short authentication string and an expiry time in
 * milliseconds. Both strings are checked non-null at construction, and equality and hashing cover
 * all three fields.
 */
package app.renbero.delivery2;

import runtime.Checks;

public final class PairingOffer {
    public final String code;
    public final String sas;
    public final long expiresAtMs;

    /**
     * The parameter order puts expiresAtMs before sas, unlike the field order and toString, so
     * callers must pass them in this order.
     */
    public PairingOffer(String code, long expiresAtMs, String sas) {
        Checks.checkNotNullParameter(code, "code");
        Checks.checkNotNullParameter(sas, "sas");
        this.code = code;
        this.sas = sas;
        this.expiresAtMs = expiresAtMs;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PairingOffer)) return false;
        PairingOffer otherOffer = (PairingOffer) other;
        if (!Checks.areEqual(this.code, otherOffer.code)) return false;
        if (!Checks.areEqual(this.sas, otherOffer.sas)) return false;
        return this.expiresAtMs == otherOffer.expiresAtMs;
    }

    @Override
    public int hashCode() {
        int result = this.code.hashCode();
        result = (result * 31) + this.sas.hashCode();
        return (result * 31) + Long.hashCode(this.expiresAtMs);
    }

    @Override
    public String toString() {
        return "PairingOffer(code=" + this.code + ", sas=" + this.sas + ", expiresAtMs=" + this.expiresAtMs + ")";
    }
}
