/*
 * Holds one pinned identity: a short hex fingerprint plus the signing and noise public keys, with
 * equality, hashing and a text form over all three. LanCircleTrustStore builds these with 32-byte
 * keys and puts the 16-character noise-key fingerprint in peerHex.
 */
package app.circle.envelope;

import app.renbero.internal.DigestMixer;
import runtime.Preconditions;

import java.util.Arrays;

/** Stored identity trust entry. */
public final class TrustEntry {
    public final String peerHex;

    public final byte[] signingPublicKey;

    public final byte[] noisePublicKey;

    /**
     * Makes no null or length checks, and keeps the key arrays by reference instead of copying
     * them.
     */
    public TrustEntry(String str, byte[] bArr, byte[] bArr2) {
        this.peerHex = str;
        this.signingPublicKey = bArr;
        this.noisePublicKey = bArr2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrustEntry checked)) {
            return false;
        }
        if (!Preconditions.areEqual(this.peerHex, checked.peerHex)) {
            return false;
        }
        if (!Preconditions.areEqual(this.signingPublicKey, checked.signingPublicKey)) {
            return false;
        }
        if (!Preconditions.areEqual(this.noisePublicKey, checked.noisePublicKey)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Passes peerHex's hash times 31 and the signing key bytes to DigestMixer.hashBytes, then
        // adds Arrays.hashCode of the noise key.
        return Arrays.hashCode(this.noisePublicKey) + DigestMixer.hashBytes(this.peerHex.hashCode() * 31, 31, this.signingPublicKey);
    }

    public final String toString() {
        // Both keys print as bracketed lists of signed decimal bytes, under the label Entry.
        String string = Arrays.toString(this.signingPublicKey);
        String strArrayToString = Arrays.toString(this.noisePublicKey);
        StringBuilder sb = new StringBuilder();
        sb.append("Entry(peerHex=");
        sb.append(this.peerHex);
        sb.append(", signingPublicKey=");
        sb.append(string);
        sb.append(", noisePublicKey=");
        return DigestMixer.appendAndToString(sb, strArrayToString, ")");
    }
}
