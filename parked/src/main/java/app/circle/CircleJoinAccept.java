/*
 * Records an invitee's acceptance of a join offer, tying offer, accept and state hashes to both
 * devices' ids and keys. The constructor copies the three hashes and the signature, then
 * validates. The getters return fresh copies, so changing a returned array doesn't touch the
 * stored one.
 */
package app.circle;

import app.renbero.shared.circle.CircleRole;
import dallavex.CirclePublicKey;

public final class CircleJoinAccept {
    public final CircleId2 circleId;
    public final byte[] offerHash;
    public final byte[] acceptHash;
    public final byte[] stateHash;
    public final DeviceId inviter;
    public final CirclePublicKey inviterKey;
    public final CircleRole acceptedRole;
    public final long acceptedAt;
    public final DeviceId invitee;
    public final CirclePublicKey inviteeKey;
    public final byte[] signature;

    public CircleJoinAccept(
        CircleId2 circleId,
        byte[] offerHash,
        byte[] acceptHash,
        byte[] stateHash,
        DeviceId inviter,
        CirclePublicKey inviterKey,
        CircleRole acceptedRole,
        long acceptedAt,
        DeviceId invitee,
        CirclePublicKey inviteeKey,
        byte[] signature
    ) {
        this.circleId = circleId;
        this.offerHash = java.util.Arrays.copyOf(offerHash, offerHash.length);
        this.acceptHash = java.util.Arrays.copyOf(acceptHash, acceptHash.length);
        this.stateHash = java.util.Arrays.copyOf(stateHash, stateHash.length);
        this.inviter = inviter;
        this.inviterKey = inviterKey;
        this.acceptedRole = acceptedRole;
        this.acceptedAt = acceptedAt;
        this.invitee = invitee;
        this.inviteeKey = inviteeKey;
        this.signature = java.util.Arrays.copyOf(signature, signature.length);
        // Each hash must be exactly 32 bytes. Every check throws IllegalArgumentException with the
        // same message, so the message doesn't say which rule failed.
        require(this.offerHash.length == 32);
        require(this.acceptHash.length == 32);
        require(this.stateHash.length == 32);
        // Only ADMIN and MEMBER pass; null fails both comparisons and is rejected too.
        require(acceptedRole == CircleRole.ADMIN || acceptedRole == CircleRole.MEMBER);
        require(acceptedAt >= 0L);
        // An empty signature is allowed alongside the 64-byte form; any other length, such as 63,
        // throws.
        require(this.signature.length == 0 || this.signature.length == 64);
    }

    private static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public final byte[] getOfferHash() {
        return java.util.Arrays.copyOf(offerHash, offerHash.length);
    }

    public final byte[] getAcceptHash() {
        return java.util.Arrays.copyOf(acceptHash, acceptHash.length);
    }

    public final byte[] getStateHash() {
        return java.util.Arrays.copyOf(stateHash, stateHash.length);
    }
}
