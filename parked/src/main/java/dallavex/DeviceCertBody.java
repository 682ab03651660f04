/*
 * Describes a device entry under a root identity: a 16-byte serial, a 32-byte root id, 32-byte
 * signing and Noise public keys, an issue and expiry window in milliseconds, a non-empty
 * permission set and an empty or 64-byte signature. The constructor assigns every field and then
 * checks them in a fixed order, so the first rule that fails decides which
 * IllegalArgumentException message is thrown. DeviceCert wraps one of these together with a root
 * signing key. Equality and hashing cover all eight fields.
 */
package dallavex;

import I6.m_2;

import java.util.Arrays;
import java.util.Set;

public final class DeviceCertBody {
    public final CirclePublicKey serial;
    public final byte[] rootIdentityId;
    public final byte[] deviceSigningPublicKey;
    public final byte[] deviceNoisePublicKey;
    public final long issuedAtMs;
    public final long expiresAtMs;
    public final Set permissions;
    public final byte[] signature;

    /**
     * The arrays and the permission set are kept by reference. serial is not checked here, but
     * CirclePublicKey already enforces its 16 bytes.
     */
    public DeviceCertBody(CirclePublicKey serial, byte[] rootIdentityId, byte[] deviceSigningPublicKey, byte[] deviceNoisePublicKey, long issuedAtMs, long expiresAtMs, Set permissions, byte[] signature) {
        this.serial = serial;
        this.rootIdentityId = rootIdentityId;
        this.deviceSigningPublicKey = deviceSigningPublicKey;
        this.deviceNoisePublicKey = deviceNoisePublicKey;
        this.issuedAtMs = issuedAtMs;
        this.expiresAtMs = expiresAtMs;
        this.permissions = permissions;
        this.signature = signature;
        if (rootIdentityId.length != 32) {
            throw new IllegalArgumentException("invalid root identity id");
        }
        if (deviceSigningPublicKey.length != 32) {
            throw new IllegalArgumentException("invalid signing key");
        }
        if (deviceNoisePublicKey.length != 32) {
            throw new IllegalArgumentException("invalid Noise key");
        }
        // Equal times are rejected: issuedAtMs 5 with expiresAtMs 5 throws. Because issuedAtMs is
        // at least 0 and expiresAtMs is larger, the subtraction below cannot overflow.
        if (issuedAtMs < 0 || expiresAtMs <= issuedAtMs) {
            throw new IllegalArgumentException("invalid certificate lifetime");
        }
        // 366 days is 31,622,400,000 ms: issuedAtMs 0 with expiresAtMs 31,622,400,000 passes, and
        // one more millisecond throws.
        if (expiresAtMs - issuedAtMs > 366 * 86_400_000L) {
            throw new IllegalArgumentException("certificate lifetime too long");
        }
        // A null set throws NullPointerException here instead of the permission message.
        if (this.permissions.isEmpty()) {
            throw new IllegalArgumentException("device must have at least one permission");
        }
        // As with the other signed records here, an empty signature is allowed alongside a 64-byte
        // one.
        if (signature.length != 0 && signature.length != 64) {
            throw new IllegalArgumentException("invalid signature");
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeviceCertBody)) {
            return false;
        }
        DeviceCertBody deviceCertBody = (DeviceCertBody) other;
        if (!m_2.a(this.serial, deviceCertBody.serial)) {
            return false;
        }
        if (!m_2.a(this.rootIdentityId, deviceCertBody.rootIdentityId)) {
            return false;
        }
        if (!m_2.a(this.deviceSigningPublicKey, deviceCertBody.deviceSigningPublicKey)) {
            return false;
        }
        if (!m_2.a(this.deviceNoisePublicKey, deviceCertBody.deviceNoisePublicKey)) {
            return false;
        }
        if (this.issuedAtMs != deviceCertBody.issuedAtMs) {
            return false;
        }
        if (this.expiresAtMs != deviceCertBody.expiresAtMs) {
            return false;
        }
        if (!m_2.a(this.permissions, deviceCertBody.permissions)) {
            return false;
        }
        return m_2.a(this.signature, deviceCertBody.signature);
    }

    public int hashCode() {
        int result = this.serial.hashCode();
        result = (31 * result) + Arrays.hashCode(this.rootIdentityId);
        result = (31 * result) + Arrays.hashCode(this.deviceSigningPublicKey);
        result = (31 * result) + Arrays.hashCode(this.deviceNoisePublicKey);
        result = (31 * result) + Long.hashCode(this.issuedAtMs);
        result = (31 * result) + Long.hashCode(this.expiresAtMs);
        // The set's own hashCode is used; under the Set contract it is the sum of element hashes,
        // so element order has no effect.
        result = (31 * result) + this.permissions.hashCode();
        return (result * 31) + Arrays.hashCode(this.signature);
    }

    public String toString() {
        return "DelegatedDeviceCertificate(serial=" + this.serial + ", rootIdentityId=" + Arrays.toString(this.rootIdentityId) + ", deviceSigningPublicKey=" + Arrays.toString(this.deviceSigningPublicKey) + ", deviceNoisePublicKey=" + Arrays.toString(this.deviceNoisePublicKey) + ", issuedAtMs=" + this.issuedAtMs + ", expiresAtMs=" + this.expiresAtMs + ", permissions=" + this.permissions + ", signature=" + Arrays.toString(this.signature) + ")";
    }
}
