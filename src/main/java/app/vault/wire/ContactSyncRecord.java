/*
 * Holds one contact as exchanged during sync: a peer id, two public keys, an alias, a verified
 * flag with its time, a person identity id and two display names. The constructor checks nothing,
 * so any reference field may be null. equals compares arrays by content and strings with a
 * null-safe check. hashCode gives 0 for each null, so records that are equal also hash alike.
 */
package app.vault.wire;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class ContactSyncRecord {
    public final byte[] peerId;
    public final byte[] noiseStatic;
    public final byte[] signingPublic;
    public final String alias;
    public final boolean verified;
    public final long verifiedAtMs;
    public final byte[] personRootIdentityId;
    public final String profileName;
    public final String deviceName;

    public ContactSyncRecord(byte[] peerId, byte[] noiseStatic, byte[] signingPublic,
            String alias, boolean verified, long verifiedAtMs, byte[] personRootIdentityId,
            String profileName, String deviceName) {
        // With no null checks, peerId may be null as well. Arrays.equals and Arrays.hashCode both
        // accept null, so two records with null peerIds still compare and hash consistently.
        this.peerId = peerId; this.noiseStatic = noiseStatic; this.signingPublic = signingPublic;
        this.alias = alias; this.verified = verified; this.verifiedAtMs = verifiedAtMs;
        this.personRootIdentityId = personRootIdentityId;
        this.profileName = profileName; this.deviceName = deviceName;
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof ContactSyncRecord)) return false;
        ContactSyncRecord x = (ContactSyncRecord) o;
        // The three optional arrays go through optionalBytesEqual. Strings go through
        // Intrinsics.areEqual, which treats two nulls as equal.
        return Arrays.equals(peerId, x.peerId) && optionalBytesEqual(noiseStatic, x.noiseStatic)
                && optionalBytesEqual(signingPublic, x.signingPublic)
                && Intrinsics.areEqual(alias, x.alias) && verified == x.verified
                && verifiedAtMs == x.verifiedAtMs
                && optionalBytesEqual(personRootIdentityId, x.personRootIdentityId)
                && Intrinsics.areEqual(profileName, x.profileName)
                && Intrinsics.areEqual(deviceName, x.deviceName);
    }

    @Override public int hashCode() {
        int h = Arrays.hashCode(peerId);
        // A null optional array adds 0 to the hash, and an array with content adds its content
        // hash.
        h = 31 * h + (noiseStatic == null ? 0 : Arrays.hashCode(noiseStatic));
        h = 31 * h + (signingPublic == null ? 0 : Arrays.hashCode(signingPublic));
        h = 31 * h + (alias == null ? 0 : alias.hashCode());
        // Boolean.hashCode adds 1231 for true and 1237 for false.
        h = 31 * h + Boolean.hashCode(verified);
        // Long.hashCode XORs the high and low 32 bits. For example, a verifiedAtMs of 0 adds 0 and
        // one of 1 adds 1.
        h = 31 * h + Long.hashCode(verifiedAtMs);
        h = 31 * h + (personRootIdentityId == null ? 0 : Arrays.hashCode(personRootIdentityId));
        h = 31 * h + (profileName == null ? 0 : profileName.hashCode());
        return 31 * h + (deviceName == null ? 0 : deviceName.hashCode());
    }

    @Override public String toString() {
        // Arrays.toString prints a null key or id as "null" instead of throwing.
        return "ContactSyncRecord(peerId=" + Arrays.toString(peerId)
                + ", noiseStatic=" + Arrays.toString(noiseStatic)
                + ", signingPublic=" + Arrays.toString(signingPublic)
                + ", alias=" + alias + ", verified=" + verified
                + ", verifiedAtMs=" + verifiedAtMs
                + ", personRootIdentityId=" + Arrays.toString(personRootIdentityId)
                + ", profileName=" + profileName + ", deviceName=" + deviceName + ")";
    }

    /**
     * A null a matches only a null b, and a null b matches only a null a. Non-null arrays are
     * compared by content.
     */
    private static boolean optionalBytesEqual(byte[] a, byte[] b) {
        return a == null ? b == null : Arrays.equals(a, b);
    }
}
