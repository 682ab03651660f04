/*
 * Describes an inviter's time-limited offer for a device to join a circle at a given epoch and
 * role. The constructor copies the hash, challenge and signature. It then enforces an epoch from
 * 1, a non-negative and ordered validity window, a 32-byte offer hash, a 16-byte challenge and an
 * empty or 64-byte signature.
 */
package app.circle;

import app.renbero.shared.circle.CircleRole;
import dallavex.CirclePublicKey;

public final class CircleJoinOffer {
    public final CircleId2 circleId;
    public final long epoch;
    public final byte[] offerHash;
    public final DeviceId inviter;
    public final CirclePublicKey inviterKey;
    public final CircleRole offeredRole;
    public final long validFrom;
    public final long validUntil;
    public final byte[] challenge;
    public final byte[] signature;

    public CircleJoinOffer(
        CircleId2 circleId,
        long epoch,
        byte[] offerHash,
        DeviceId inviter,
        CirclePublicKey inviterKey,
        CircleRole offeredRole,
        long validFrom,
        long validUntil,
        byte[] challenge,
        byte[] signature
    ) {
        this.circleId = circleId;
        this.epoch = epoch;
        this.offerHash = java.util.Arrays.copyOf(offerHash, offerHash.length);
        this.inviter = inviter;
        this.inviterKey = inviterKey;
        this.offeredRole = offeredRole;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
        this.challenge = java.util.Arrays.copyOf(challenge, challenge.length);
        this.signature = java.util.Arrays.copyOf(signature, signature.length);
        // Once this passes, validFrom is at least 0 and validUntil at least validFrom, so the
        // window subtraction below cannot overflow, and a zero-length window passes. For validFrom
        // 1000, validUntil 901000 passes and 901001 throws.
        require(epoch >= 1L && validFrom >= 0L && validUntil >= validFrom);
        // validity window of at most 15 minutes
        require(validUntil - validFrom <= 900000L);
        require(this.offerHash.length == 32);
        require(offeredRole == CircleRole.ADMIN || offeredRole == CircleRole.MEMBER);
        require(this.challenge.length == 16);
        require(this.signature.length == 0 || this.signature.length == 64);
    }

    private static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public final byte[] getSignature() {
        return java.util.Arrays.copyOf(signature, signature.length);
    }
}
