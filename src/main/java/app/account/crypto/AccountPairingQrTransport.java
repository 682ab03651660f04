/*
 * Immutable value object holding an account id, pairing id and request signature, with equals,
 * hashCode and toString all built from the three fields.
 */
package app.account.crypto;

import kotlin.jvm.internal.Intrinsics;

import app.renbero.internal.DigestMixer;

public final class AccountPairingQrTransport {
    public final String accountId;
    public final String pairingId;
    public final String requestSignature;

    public AccountPairingQrTransport(String accountId, String pairingId, String requestSignature) {
        // Each field is checked for null here, so equals, hashCode and toString can use them
        // without further checks.
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(pairingId, "pairingId");
        Intrinsics.checkNotNullParameter(requestSignature, "requestSignature");
        this.accountId = accountId;
        this.pairingId = pairingId;
        this.requestSignature = requestSignature;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Also covers null, since instanceof is false for null.
        if (!(other instanceof AccountPairingQrTransport)) {
            return false;
        }
        AccountPairingQrTransport that = (AccountPairingQrTransport) other;
        String str = that.accountId;
        // Equal only when all three strings match.
        return Intrinsics.areEqual(this.accountId, str) && Intrinsics.areEqual(this.pairingId, that.pairingId) && Intrinsics.areEqual(this.requestSignature, that.requestSignature);
    }

    public final int hashCode() {
        // The accountId hash times 31 is mixed with pairingId through DigestMixer.mix, then the
        // signature hash is added; int overflow simply wraps.
        return this.requestSignature.hashCode() + app.renbero.internal.DigestMixer.mix(this.accountId.hashCode() * 31, 31, this.pairingId);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("AccountPairingQrTransport(accountId=");
        sb.append(this.accountId);
        sb.append(", pairingId=");
        sb.append(this.pairingId);
        sb.append(", requestSignature=");
        // DigestMixer.appendAndBuild finishes the text with the signature and the closing
        // parenthesis.
        return DigestMixer.appendAndBuild(sb, this.requestSignature, ")");
    }
}
