/*
 * Holds a device identifier together with its signing and Noise public keys, each required to be
 * exactly 32 bytes; the constructor copies the incoming arrays and the getters return fresh
 * copies, so callers of the getters cannot alter the stored keys.
 */
package app.circle;

import dallavex.CirclePublicKey;

import java.util.Arrays;

public final class DeviceKeys {
    public final CirclePublicKey deviceId;
    public final byte[] noiseKey;
    public final byte[] signingKey;

    public byte[] getNoiseKey() {
        return Arrays.copyOf(noiseKey, noiseKey.length);
    }

    public byte[] getSigningKey() {
        return Arrays.copyOf(signingKey, signingKey.length);
    }

    public DeviceKeys(CirclePublicKey deviceId, byte[] signingPublicKey, byte[] noisePublicKey) {
        Preconditions.Intrinsics.checkNotNullParameter(signingPublicKey, "signingPublicKey");
        Preconditions.Intrinsics.checkNotNullParameter(noisePublicKey, "noisePublicKey");
        this.deviceId = deviceId;

        // Copies are taken before the length checks, so the checks test the stored arrays; a 31-
        // or 33-byte key throws with a message naming which key failed.
        this.signingKey = Arrays.copyOf(signingPublicKey, signingPublicKey.length);
        Preconditions.Intrinsics.checkNotNullExpressionValue(this.signingKey, "copyOf(...)");
        this.noiseKey = Arrays.copyOf(noisePublicKey, noisePublicKey.length);
        Preconditions.Intrinsics.checkNotNullExpressionValue(this.noiseKey, "copyOf(...)");

        if (this.signingKey.length != 32) {
            throw new IllegalArgumentException("invalid device signing key");
        }
        if (this.noiseKey.length != 32) {
            throw new IllegalArgumentException("invalid device Noise key");
        }

    }
}
