/*
 * Holds a signing key, a noise key and a set of permissions, with equals, hashCode and a toString
 * that prints the bytes of both keys and the permissions.
 */
package app.browser;

import app.renbero.internal.DigestMixer;

import text.StringBuilders;

import java.util.Arrays;
import java.util.LinkedHashSet;

public final class RendezvousRequest {
    public final byte[] signingKey;
    public final byte[] noiseKey;
    public final LinkedHashSet permissions;

    public RendezvousRequest(byte[] signingKey, byte[] noiseKey, LinkedHashSet permissions) {
        this.signingKey = signingKey;
        this.noiseKey = noiseKey;
        this.permissions = permissions;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RendezvousRequest)) {
            return false;
        }
        RendezvousRequest rendezvousRequest = (RendezvousRequest) obj;
        return this.signingKey.equals(rendezvousRequest.signingKey) && this.noiseKey.equals(rendezvousRequest.noiseKey) && this.permissions.equals(rendezvousRequest.permissions);
    }

    @Override
    public final int hashCode() {
        // The hash adds the permission set's hash to DigestMixer.mix, applied to 31 times the
        // signing key's content hash, to 31 and to the noise key.
        return this.permissions.hashCode() + DigestMixer.mix(Arrays.hashCode(this.signingKey) * 31, 31, this.noiseKey);
    }

    @Override
    public final String toString() {
        // Keys are shown as decimal byte lists through Arrays.toString, labelled signingPublicKey
        // and noisePublicKey.
        String arrays = Arrays.toString(this.signingKey);
        String arrays2 = Arrays.toString(this.noiseKey);
        return StringBuilders.builderOf("Request(signingPublicKey=", arrays, ", noisePublicKey=", arrays2,
                ", permissions=").append(this.permissions).append(")").toString();
    }
}
