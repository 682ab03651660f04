/*
 * An immutable holder for four public keys, two for the remote side and two for the local side,
 * each split into a noise key and a signing key. The arrays are stored as passed in, so the holder
 * shares them with its caller. hashCode mixes the keys in field order, and toString prints each
 * key as a list of byte values.
 */
package app.renbero.dedup;

import app.renbero.internal.DigestMixer;
import app.renbero.text.TextBuilders;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class ActiveTrustIdentity {
    public final byte[] remoteNoisePublicKey;
    public final byte[] remoteSigningPublicKey;
    public final byte[] localNoisePublicKey;
    public final byte[] localSigningPublicKey;

    /**
     * No argument is null-checked; each array reference is kept exactly as given.
     */
    public ActiveTrustIdentity(byte[] remoteNoisePublicKey, byte[] remoteSigningPublicKey, byte[] localNoisePublicKey, byte[] localSigningPublicKey) {
        this.remoteNoisePublicKey = remoteNoisePublicKey;
        this.remoteSigningPublicKey = remoteSigningPublicKey;
        this.localNoisePublicKey = localNoisePublicKey;
        this.localSigningPublicKey = localSigningPublicKey;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActiveTrustIdentity)) {
            return false;
        }
        ActiveTrustIdentity activeTrustIdentity = (ActiveTrustIdentity) obj;
        // Byte arrays are compared by reference here.
        return Intrinsics.areEqual(this.remoteNoisePublicKey, activeTrustIdentity.remoteNoisePublicKey) && Intrinsics.areEqual(this.remoteSigningPublicKey, activeTrustIdentity.remoteSigningPublicKey) && Intrinsics.areEqual(this.localNoisePublicKey, activeTrustIdentity.localNoisePublicKey) && Intrinsics.areEqual(this.localSigningPublicKey, activeTrustIdentity.localSigningPublicKey);
    }

    /**
     * Starts from the remote noise key's hash times 31, mixes in the remote signing key and then
     * the local noise key, and adds the local signing key's array hash last.
     */
    public final int hashCode() {
        return Arrays.hashCode(this.localSigningPublicKey) + DigestMixer.mixArrayHash(DigestMixer.mixArrayHash(Arrays.hashCode(this.remoteNoisePublicKey) * 31, 31, this.remoteSigningPublicKey), 31, this.localNoisePublicKey);
    }

    public final String toString() {
        String remoteNoiseText = Arrays.toString(this.remoteNoisePublicKey);
        String remoteSigningText = Arrays.toString(this.remoteSigningPublicKey);
        String localNoiseText = Arrays.toString(this.localNoisePublicKey);
        String localSigningText = Arrays.toString(this.localSigningPublicKey);
        StringBuilder sb = TextBuilders.start("ActiveTrustIdentity(remoteNoisePublicKey=", remoteNoiseText, ", remoteSigningPublicKey=", remoteSigningText, ", localNoisePublicKey=");
        sb.append(localNoiseText);
        sb.append(", localSigningPublicKey=");
        sb.append(localSigningText);
        sb.append(")");
        return sb.toString();
    }
}
