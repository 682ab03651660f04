/*
 * Holds a record that ties a 32-byte root identity id and a 32-byte root signing key to one device
 * serial, a non-negative time in milliseconds and a signature that is either empty or 64 bytes
 * long. The constructor stores every field first and then validates them in order. A bad argument
 * ends construction with IllegalArgumentException, or with NullPointerException when a length is
 * read from a null array. Equality and hashing cover all five fields.
 */
package dallavex;

import I6.m_2;

import java.util.Arrays;

public final class ByteRecord {
    public final byte[] rootIdentityId;
    public final byte[] rootSigningPublicKey;
    public final CirclePublicKey deviceSerial;
    public final long revokedAtMs;
    public final byte[] signature;

    /**
     * The arrays are kept by reference, not copied, so a caller that later edits one also changes
     * this record and its hash code.
     */
    public ByteRecord(byte[] rootIdentityId, byte[] rootSigningPublicKey, CirclePublicKey deviceSerial, long revokedAtMs, byte[] signature) {
        m_2.e(rootIdentityId, "rootIdentityId");
        m_2.e(deviceSerial, "deviceSerial");
        this.rootIdentityId = rootIdentityId;
        this.rootSigningPublicKey = rootSigningPublicKey;
        this.deviceSerial = deviceSerial;
        this.revokedAtMs = revokedAtMs;
        this.signature = signature;
        if (rootIdentityId.length != 32) {
            throw new IllegalArgumentException("invalid root identity id");
        }
        if (rootSigningPublicKey.length != 32) {
            throw new IllegalArgumentException("invalid root signing key");
        }
        // Zero is accepted; only negative times such as -1 are rejected.
        if (revokedAtMs < 0) {
            throw new IllegalArgumentException("invalid revocation time");
        }
        // A 0-length signature passes as well as a 64-byte one; 63 or 65 bytes throw.
        if (signature.length != 0 && signature.length != 64) {
            throw new IllegalArgumentException("invalid signature");
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ByteRecord)) {
            return false;
        }
        ByteRecord byteRecord = (ByteRecord) other;
        if (!m_2.a(this.rootIdentityId, byteRecord.rootIdentityId)) {
            return false;
        }
        if (!m_2.a(this.rootSigningPublicKey, byteRecord.rootSigningPublicKey)) {
            return false;
        }
        if (!m_2.a(this.deviceSerial, byteRecord.deviceSerial)) {
            return false;
        }
        if (this.revokedAtMs != byteRecord.revokedAtMs) {
            return false;
        }
        return m_2.a(this.signature, byteRecord.signature);
    }

    /**
     * deviceSerial adds CirclePublicKey's content hash, so records built from equal serial bytes
     * hash alike.
     */
    public int hashCode() {
        int result = Arrays.hashCode(this.rootIdentityId);
        result = (31 * result) + Arrays.hashCode(this.rootSigningPublicKey);
        result = (31 * result) + this.deviceSerial.hashCode();
        result = (31 * result) + Long.hashCode(this.revokedAtMs);
        return (result * 31) + Arrays.hashCode(this.signature);
    }

    /**
     * Arrays.toString prints bytes as signed decimals, so 0xFF shows as -1; deviceSerial has no
     * toString of its own and prints as Object's default class name and hash.
     */
    public String toString() {
        return "DeviceRevocationStatement(rootIdentityId=" + Arrays.toString(this.rootIdentityId) + ", rootSigningPublicKey=" + Arrays.toString(this.rootSigningPublicKey) + ", deviceSerial=" + this.deviceSerial + ", revokedAtMs=" + this.revokedAtMs + ", signature=" + Arrays.toString(this.signature) + ")";
    }
}
