/*
 * An immutable record of a contact: peer id, key material, two verification flags and a
 * verification time, alias, identity id, profile and device names, and a last-seen time. copy
 * rebuilds a contact and changes only the descriptive fields its mask selects; the peer id,
 * fingerprint, keys and verification fields are always carried over. The short constructor makes a
 * contact known only by alias and peer id, with every other field left null, false or 0. hashCode
 * folds all twelve fields in declaration order.
 */
package app.renbero.dedup;

import app.renbero.internal.DigestMixer;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class TrustedContact {

    public final byte[] peerId;
    public final String fingerprint;
    public final byte[] noiseStatic;
    public final byte[] signingPublic;
    public final boolean verified;
    public final String alias;
    /**
     * Is 0 when the contact is built by the short constructor.
     */
    public final long verifiedAtMs;
    public final boolean remoteVerified;
    public final byte[] personRootIdentityId;
    public final String profileName;
    public final String deviceName;
    /**
     * Is 0 from the short constructor and can only be changed afterwards through copy with bit
     * 2048 clear.
     */
    public final long lastSeenMs;

    public TrustedContact(byte[] peerId, String fingerprint, byte[] noiseStatic, byte[] signingPublic, boolean verified, String alias, long verifiedAtMs, boolean remoteVerified, byte[] personRootIdentityId, String profileName, String deviceName, long lastSeenMs) {
        this.peerId = peerId;
        this.fingerprint = fingerprint;
        this.noiseStatic = noiseStatic;
        this.signingPublic = signingPublic;
        this.verified = verified;
        this.alias = alias;
        this.verifiedAtMs = verifiedAtMs;
        this.remoteVerified = remoteVerified;
        this.personRootIdentityId = personRootIdentityId;
        this.profileName = profileName;
        this.deviceName = deviceName;
        this.lastSeenMs = lastSeenMs;
    }

    /**
     * Each set mask bit keeps the original value, and each clear bit takes the argument instead:
     * 32 for alias, 256 for personRootIdentityId, 512 for profileName, 1024 for deviceName and
     * 2048 for lastSeenMs. For example, mask 1824 (32+256+512+1024) replaces only lastSeenMs. Mask
     * 0 replaces all five, so null arguments then clear those fields. All other fields are taken
     * from the original, sharing its array references.
     */
    public static TrustedContact copy(TrustedContact trustedContact, String alias, byte[] personRootIdentityId, String profileName, String deviceName, long lastSeenMs, int mask) {
        if ((mask & 32) != 0) {
            alias = trustedContact.alias;
        }
        String copiedAlias = alias;
        if ((mask & 256) != 0) {
            personRootIdentityId = trustedContact.personRootIdentityId;
        }
        byte[] copiedPersonRootIdentityId = personRootIdentityId;
        if ((mask & 512) != 0) {
            profileName = trustedContact.profileName;
        }
        String copiedProfileName = profileName;
        if ((mask & 1024) != 0) {
            deviceName = trustedContact.deviceName;
        }
        String copiedDeviceName = deviceName;
        if ((mask & 2048) != 0) {
            lastSeenMs = trustedContact.lastSeenMs;
        }
        return new TrustedContact(trustedContact.peerId, trustedContact.fingerprint, trustedContact.noiseStatic, trustedContact.signingPublic, trustedContact.verified, copiedAlias, trustedContact.verifiedAtMs, trustedContact.remoteVerified, copiedPersonRootIdentityId, copiedProfileName, copiedDeviceName, lastSeenMs);
    }

    /**
     * Every one of the twelve fields must match; a nullable field matches when both sides are
     * null.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrustedContact)) {
            return false;
        }
        TrustedContact trustedContact = (TrustedContact) obj;
        // Byte arrays are compared by reference here.
        return Intrinsics.areEqual(this.peerId, trustedContact.peerId) && Intrinsics.areEqual(this.fingerprint, trustedContact.fingerprint) && Intrinsics.areEqual(this.noiseStatic, trustedContact.noiseStatic) && Intrinsics.areEqual(this.signingPublic, trustedContact.signingPublic) && this.verified == trustedContact.verified && Intrinsics.areEqual(this.alias, trustedContact.alias) && this.verifiedAtMs == trustedContact.verifiedAtMs && this.remoteVerified == trustedContact.remoteVerified && Intrinsics.areEqual(this.personRootIdentityId, trustedContact.personRootIdentityId) && Intrinsics.areEqual(this.profileName, trustedContact.profileName) && Intrinsics.areEqual(this.deviceName, trustedContact.deviceName) && this.lastSeenMs == trustedContact.lastSeenMs;
    }

    /**
     * A null field adds 0. Each step multiplies the running value by 31 before adding the next
     * field, and lastSeenMs is added last through Long.hashCode.
     */
    public final int hashCode() {
        int hashCode = Arrays.hashCode(this.peerId) * 31;
        String fingerprint = this.fingerprint;
        byte[] noiseStatic = this.noiseStatic;
        byte[] signingPublic = this.signingPublic;
        int verifiedHash = com.google.crypto.tink.shaded.protobuf.a_2.d(((((hashCode + (fingerprint == null ? 0 : fingerprint.hashCode())) * 31 + (noiseStatic == null ? 0 : Arrays.hashCode(noiseStatic))) * 31) + (signingPublic == null ? 0 : Arrays.hashCode(signingPublic))) * 31, 31, this.verified);
        String alias = this.alias;
        int remoteVerifiedHash = com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.e(this.verifiedAtMs, (verifiedHash + (alias == null ? 0 : alias.hashCode())) * 31, 31), 31, this.remoteVerified);
        byte[] personRootIdentityId = this.personRootIdentityId;
        String profileName = this.profileName;
        int profileNameHash = (((remoteVerifiedHash + (personRootIdentityId == null ? 0 : Arrays.hashCode(personRootIdentityId))) * 31) + (profileName == null ? 0 : profileName.hashCode())) * 31;
        String deviceName = this.deviceName;
        return Long.hashCode(this.lastSeenMs) + ((profileNameHash + (deviceName != null ? deviceName.hashCode() : 0)) * 31);
    }

    public final String toString() {
        String peerIdText = Arrays.toString(this.peerId);
        String fingerprint = this.fingerprint;
        String noiseStaticText = Arrays.toString(this.noiseStatic);
        String signingPublicText = Arrays.toString(this.signingPublic);
        boolean verified = this.verified;
        String alias = this.alias;
        long verifiedAtMs = this.verifiedAtMs;
        boolean remoteVerified = this.remoteVerified;
        String personRootIdentityIdText = Arrays.toString(this.personRootIdentityId);
        String profileName = this.profileName;
        String deviceName = this.deviceName;
        long lastSeenMs = this.lastSeenMs;
        StringBuilder sb = new StringBuilder("TrustedContact(peerId=");
        sb.append(peerIdText);
        sb.append(", fingerprint=");
        DigestMixer.appendAll(sb, fingerprint, ", noiseStatic=", noiseStaticText, ", signingPublic=");
        sb.append(signingPublicText);
        sb.append(", verified=");
        sb.append(verified);
        sb.append(", alias=");
        sb.append(alias);
        sb.append(", verifiedAtMs=");
        sb.append(verifiedAtMs);
        sb.append(", remoteVerified=");
        sb.append(remoteVerified);
        sb.append(", personRootIdentityId=");
        sb.append(personRootIdentityIdText);
        sb.append(", profileName=");
        sb.append(profileName);
        sb.append(", deviceName=");
        sb.append(deviceName);
        sb.append(", lastSeenMs=");
        sb.append(lastSeenMs);
        sb.append(")");
        return sb.toString();
    }

    /**
     * A short form that takes only an alias and a peer id; the fingerprint, keys, identity id and
     * names are null, both flags are false and both times are 0.
     */
    public TrustedContact(String alias, byte[] peerId) {
        this(peerId, null, null, null, false, alias, 0L, false, null, null, null, 0L);
    }
}
