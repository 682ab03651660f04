/*
 * Pairs a signing key and a noise key as one value. Both equals and hashCode compare array
 * contents, so separate arrays with the same bytes count as equal and hash alike.
 */
package app.renbero.delivery2;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class TrustIdentity {
    public final byte[] signingPublicKey;
    public final byte[] noisePublicKey;

    public TrustIdentity(byte[] signingPublicKey, byte[] noisePublicKey) {
        this.signingPublicKey = signingPublicKey;
        this.noisePublicKey = noisePublicKey;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TrustIdentity)) {
            return false;
        }
        TrustIdentity identity = (TrustIdentity) other;
        // This compares array contents, like hashCode.
        if (!Arrays.equals(this.signingPublicKey, identity.signingPublicKey)) {
            return false;
        }
        if (!Arrays.equals(noisePublicKey, identity.noisePublicKey)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computed as 31 times the signing key's hash plus the noise key's hash, matching equals.
        // Null arrays hash to 0, and two null keys compare equal.
        int result = Arrays.hashCode(signingPublicKey) * 31;
        return Arrays.hashCode(noisePublicKey) + result;
    }

    @Override
    public final String toString() {
        // Both keys appear as bracketed decimal byte lists, such as [1, -2], under the label
        // AuthenticatedTrustIdentity.
        return r.q_2.f("AuthenticatedTrustIdentity(signingPublicKey=", Arrays.toString(signingPublicKey), ", noisePublicKey=",
                Arrays.toString(noisePublicKey), ")");
    }
}
