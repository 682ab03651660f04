/*
 * Immutable value describing an offer to accept a trust request. It holds the request id in hex,
 * the proof method, a required sas string, an optional QR code and an expiry time in milliseconds.
 * equals compares all five fields, with method compared by reference.
 */
package app.renbero.delivery2;

import app.renbero.shared.trust.TrustProofMethod;
import app.renbero.util.BuilderAppends;

import org.bouncycastle.jcajce.provider.digest.a_2;

import kotlin.jvm.internal.Intrinsics;

public final class TrustAcceptanceOffer {
    public final String requestIdHex;
    public final TrustProofMethod method;
    public final String sas;
    public final String qrCode;
    public final long expiresAtMs;

    public TrustAcceptanceOffer(String requestIdHex, TrustProofMethod method, String sas, String qrCode, long expiresAtMs) {
        // Only sas is null-checked at construction. hashCode also dereferences requestIdHex and
        // method, so those two must be non-null to be hashed. qrCode may be null and then hashes
        // as 0.
        Intrinsics.checkNotNullParameter(sas, "sas");
        this.requestIdHex = requestIdHex;
        this.method = method;
        this.sas = sas;
        this.qrCode = qrCode;
        this.expiresAtMs = expiresAtMs;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TrustAcceptanceOffer)) {
            return false;
        }
        TrustAcceptanceOffer trustAcceptanceOffer = (TrustAcceptanceOffer) other;
        return Intrinsics.areEqual(this.requestIdHex, trustAcceptanceOffer.requestIdHex) && this.method == trustAcceptanceOffer.method && Intrinsics.areEqual(this.sas, trustAcceptanceOffer.sas) && Intrinsics.areEqual(this.qrCode, trustAcceptanceOffer.qrCode) && this.expiresAtMs == trustAcceptanceOffer.expiresAtMs;
    }

    public final int hashCode() {
        int sasHash = a_2.a((this.method.hashCode() + (this.requestIdHex.hashCode() * 31)) * 31, 31, this.sas);
        String code = this.qrCode;
        int qrHash = (sasHash + (code == null ? 0 : code.hashCode())) * 31;
        long expires = this.expiresAtMs;
        // XORs the expiry's high 32 bits into its low 32 bits, giving the same value as
        // Long.hashCode.
        return ((int) (expires ^ (expires >>> 32))) + qrHash;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TrustAcceptanceOffer(requestIdHex=");
        sb.append(this.requestIdHex);
        sb.append(", method=");
        sb.append(this.method);
        sb.append(", sas=");
        sb.append(this.sas);
        sb.append(", qrCode=");
        sb.append(this.qrCode);
        sb.append(", expiresAtMs=");
        return BuilderAppends.appendLong(this.expiresAtMs, ")", sb);
    }
}
