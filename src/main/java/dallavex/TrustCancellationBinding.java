/*
 * Holds six byte arrays: an id, a Noise key and a signing key for the local side, and the same
 * three for the remote side. The constructor rejects null for any of them through Kotlin's
 * Intrinsics checks but checks no lengths, and it keeps each array by reference. Equality and
 * hashing go by array contents, field by field in declaration order.
 */
package dallavex;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class TrustCancellationBinding {
    public final byte[] localPeerId;
    public final byte[] localNoiseKey;
    public final byte[] localSigningKey;
    public final byte[] remotePeerId;
    public final byte[] remoteNoiseKey;
    public final byte[] remoteSigningKey;

    /**
     * Because the arrays are not copied, editing one after construction changes both equality and
     * the hash code, so an instance used as a map key must keep its arrays unchanged.
     */
    public TrustCancellationBinding(byte[] localPeerId, byte[] localNoiseKey, byte[] localSigningKey, byte[] remotePeerId, byte[] remoteNoiseKey, byte[] remoteSigningKey) {
        Intrinsics.checkNotNullParameter(localPeerId, "localPeerId");
        Intrinsics.checkNotNullParameter(localNoiseKey, "localNoiseKey");
        Intrinsics.checkNotNullParameter(localSigningKey, "localSigningKey");
        Intrinsics.checkNotNullParameter(remotePeerId, "remotePeerId");
        Intrinsics.checkNotNullParameter(remoteNoiseKey, "remoteNoiseKey");
        Intrinsics.checkNotNullParameter(remoteSigningKey, "remoteSigningKey");
        this.localPeerId = localPeerId;
        this.localNoiseKey = localNoiseKey;
        this.localSigningKey = localSigningKey;
        this.remotePeerId = remotePeerId;
        this.remoteNoiseKey = remoteNoiseKey;
        this.remoteSigningKey = remoteSigningKey;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TrustCancellationBinding)) {
            return false;
        }
        TrustCancellationBinding trustCancellationBinding = (TrustCancellationBinding) other;
        // Fields are compared position by position, so a binding with its local and remote groups
        // swapped is not equal to this one unless both groups hold the same bytes.
        if (!Arrays.equals(this.localPeerId, trustCancellationBinding.localPeerId)) {
            return false;
        }
        if (!Arrays.equals(this.localNoiseKey, trustCancellationBinding.localNoiseKey)) {
            return false;
        }
        if (!Arrays.equals(this.localSigningKey, trustCancellationBinding.localSigningKey)) {
            return false;
        }
        if (!Arrays.equals(this.remotePeerId, trustCancellationBinding.remotePeerId)) {
            return false;
        }
        if (!Arrays.equals(this.remoteNoiseKey, trustCancellationBinding.remoteNoiseKey)) {
            return false;
        }
        return Arrays.equals(this.remoteSigningKey, trustCancellationBinding.remoteSigningKey);
    }

    /**
     * With every array holding the single byte 1, each Arrays.hashCode is 32, and the fold gives
     * 32, 1024, 31776, 985088, 30537760 and finally 946670592.
     */
    public int hashCode() {
        int result = Arrays.hashCode(this.localPeerId);
        result = (31 * result) + Arrays.hashCode(this.localNoiseKey);
        result = (31 * result) + Arrays.hashCode(this.localSigningKey);
        result = (31 * result) + Arrays.hashCode(this.remotePeerId);
        result = (31 * result) + Arrays.hashCode(this.remoteNoiseKey);
        return (result * 31) + Arrays.hashCode(this.remoteSigningKey);
    }

    /**
     * Arrays.toString prints every byte as a signed decimal, for example 0x80 as -128.
     */
    public String toString() {
        return "TrustCancellationBinding(localPeerId=" + Arrays.toString(this.localPeerId) + ", localNoiseKey=" + Arrays.toString(this.localNoiseKey) + ", localSigningKey=" + Arrays.toString(this.localSigningKey) + ", remotePeerId=" + Arrays.toString(this.remotePeerId) + ", remoteNoiseKey=" + Arrays.toString(this.remoteNoiseKey) + ", remoteSigningKey=" + Arrays.toString(this.remoteSigningKey) + ")";
    }
}
