/*
 * Holds a signed commit record for one circle epoch. It copies each array argument, so later
 * changes to the caller's arrays don't reach the object, and then checks ranges and lengths.
 */
package app.circle;

import dallavex.CirclePublicKey;

public final class CircleCommit {
    public final CircleId2 circleId;
    public final long epoch;
    public final byte[] hash;
    public final DeviceId authorDevice;
    public final CirclePublicKey signerKey;
    public final long timestamp;
    public final byte[] nonce;
    public final byte[] signature;

    public CircleCommit(
        CircleId2 circleId,
        long epoch,
        byte[] hash,
        DeviceId authorDevice,
        CirclePublicKey signerKey,
        long timestamp,
        byte[] nonce,
        byte[] signature
    ) {
        this.circleId = circleId;
        this.epoch = epoch;
        this.hash = java.util.Arrays.copyOf(hash, hash.length);
        this.authorDevice = authorDevice;
        this.signerKey = signerKey;
        this.timestamp = timestamp;
        this.nonce = java.util.Arrays.copyOf(nonce, nonce.length);
        this.signature = java.util.Arrays.copyOf(signature, signature.length);
        // Checks run after the copies, so a null array throws NullPointerException first. The
        // epoch starts at 1, the hash is 32 bytes, the nonce 16, and the signature is either empty
        // or 64 bytes.
        require(epoch >= 1L && timestamp >= 0L);
        require(this.hash.length == 32);
        require(this.nonce.length == 16);
        require(this.signature.length == 0 || this.signature.length == 64);
    }

    private static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }
}
