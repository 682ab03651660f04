/*
 * Builds an immutable snapshot of one circle's membership at one epoch. The constructor copies the
 * arrays, then throws IllegalArgumentException at the first broken rule, so every instance that
 * exists has passed all checks. The checks run in this order: epoch at least 1, a 32-byte previous
 * hash, non-negative time, 1 to 20 members, and a signature of 0 or 64 bytes. Then come a
 * previous-hash link that fits the epoch, members sorted by id bytes, no member joined after this
 * epoch, and no device serial repeated across the circle. Last, there must be exactly one OWNER,
 * and the signer must be an OWNER or ADMIN member.
 */
package app.circle;

import app.renbero.shared.circle.CircleRole;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The integrity artifact of a circle at one epoch. Construction enforces the invariants that define
 * a well-formed manifest: epoch >= 1, a sane hash link, a bounded member count, canonical member
 * order, unique serials, and exactly one owner.
 */
public final class CircleManifest {

    public final CircleGroupId circleId;
    public final long epoch;
    /** Zeros for the first epoch; otherwise a non-zero 32-byte link to the previous manifest. */
    public final byte[] previousManifestHash;
    public final long createdAtMillis;
    /** circle_id of the owner or an admin that published this manifest. */
    public final CircleId signerId;
    /** Canonically sorted by circle_id's bytes. */
    public final List<CircleMember> members;
    /** Empty, or a 64-byte signature by [signerId]. */
    public final byte[] signature;

    public CircleManifest(
        final CircleGroupId circleId,
        final long epoch,
        final byte[] previousManifestHash,
        final long createdAtMillis,
        final CircleId signerId,
        final List<CircleMember> members,
        final byte[] signature) {
        this.circleId = circleId;
        this.epoch = epoch;
        this.createdAtMillis = createdAtMillis;
        this.signerId = signerId;
        // The arrays are copied first, so later changes to the caller's arrays cannot alter a
        // manifest that has already passed the checks below.
        this.previousManifestHash = Arrays.copyOf(previousManifestHash, previousManifestHash.length);
        this.members = t6.m_2.Z(members);
        this.signature = Arrays.copyOf(signature, signature.length);

        // Validation runs on the copies after assignment; the first failing check decides which
        // message the caller sees.
        if (epoch < 1L) {
            throw new IllegalArgumentException("invalid circle epoch");
        }
        if (this.previousManifestHash.length != 32) {
            throw new IllegalArgumentException("invalid previous manifest hash");
        }
        if (createdAtMillis < 0L) {
            throw new IllegalArgumentException("invalid manifest time");
        }
        if (this.members.isEmpty()) {
            throw new IllegalArgumentException("circle must have members");
        }
        // For example, 21 members throws and 20 passes.
        if (this.members.size() > 20) {
            throw new IllegalArgumentException("too many circle members");
        }
        if (this.signature.length != 0 && this.signature.length != 64) {
            throw new IllegalArgumentException("invalid manifest signature");
        }

        // The first epoch links to an all-zero hash; every later epoch must link to a non-zero one.
        boolean validLink;
        // Epoch 1 needs all 32 bytes zero, while any later epoch needs at least one non-zero byte,
        // so epoch 2 with an all-zero hash throws.
        if (epoch == 1L) {
            validLink = true;
            for (final byte b : this.previousManifestHash) {
                if (b != (byte) 0) {
                    validLink = false;
                    break;
                }
            }
        } else {
            validLink = false;
            for (final byte b : this.previousManifestHash) {
                if (b != (byte) 0) {
                    validLink = true;
                    break;
                }
            }
        }
        if (!validLink) {
            throw new IllegalArgumentException("invalid previous manifest link");
        }

        final List<byte[]> sortKeys = new ArrayList<>(this.members.size());
        for (final CircleMember m : this.members) {
            sortKeys.add(m.circleId.getBytes());
        }
        // Order is checked, not imposed: an unsorted list is rejected rather than sorted.
        if (!CircleCodec.isSorted(sortKeys)) {
            throw new IllegalArgumentException("members must be canonical");
        }

        for (final CircleMember m : this.members) {
            // A member with joinedEpoch 5 in an epoch-4 manifest throws; equal epochs pass.
            if (m.joinedEpoch > epoch) {
                throw new IllegalArgumentException("member joins after manifest epoch");
            }
        }

        // Serials from all members are pooled, so two members sharing a serial fail just as one
        // member listing it twice does.
        final List<byte[]> serials = new ArrayList<>();
        for (final CircleMember m : this.members) {
            for (final Object item : m.devices) {
                serials.add(((DeviceKeys) item).deviceId.getBytes());
            }
        }
        final HashSet<Object> seen = new HashSet<>();
        final List<byte[]> unique = new ArrayList<>();
        for (final byte[] s : serials) {
            // Raw byte arrays compare by identity in a HashSet, so each serial is converted here
            // before it is added; a false result from add marks a duplicate.
            if (seen.add(t6.l_2.x(s, new CallController(0)))) {
                unique.add(s);
            }
        }
        if (unique.size() != serials.size()) {
            throw new IllegalArgumentException("duplicate device serial");
        }

        int ownerCount = 0;
        for (final CircleMember m : this.members) {
            if (m.role == CircleRole.OWNER) {
                ownerCount++;
            }
        }
        // Zero owners and two owners both throw; admins are not counted.
        if (ownerCount != 1) {
            throw new IllegalArgumentException("circle requires exactly one owner");
        }

        boolean signerAuthorized = false;
        for (final CircleMember m : this.members) {
            // The signer must be a listed member of this manifest.
            if (m.circleId.equals(this.signerId)
                && (m.role == CircleRole.OWNER
                    || m.role == CircleRole.ADMIN)) {
                signerAuthorized = true;
                break;
            }
        }
        if (!signerAuthorized) {
            throw new IllegalArgumentException("manifest signer must be owner or admin");
        }
    }

    /**
     * Returns a fresh copy on each call, so callers cannot change the stored signature.
     */
    public byte[] getSignature() { return Arrays.copyOf(this.signature, this.signature.length); }

    /** The member with [rootIdentityId], or null. */
    public CircleMember findMember(final CircleId rootIdentityId) {
        // Linear scan of at most 20 members that returns the first whose id is equal to the
        // argument.
        for (final CircleMember m : this.members) {
            if (m.circleId.equals(rootIdentityId)) {
                return m;
            }
        }
        return null;
    }
}
