/*
 * Pairs a DeviceCertBody with a 32-byte root signing key and checks only the key's length. The
 * body is taken as given, and the key array is kept by reference.
 */
package dallavex;

import I6.m_2;

import java.util.Arrays;

public final class DeviceCert {
    public final DeviceCertBody certificate;
    public final byte[] rootSigningPublicKey;

    public DeviceCert(DeviceCertBody certificate, byte[] rootSigningPublicKey) {
        this.certificate = certificate;
        this.rootSigningPublicKey = rootSigningPublicKey;
        // A null key throws NullPointerException here; any length other than 32 throws
        // IllegalArgumentException.
        if (rootSigningPublicKey.length != 32) {
            throw new IllegalArgumentException("invalid root signing key");
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeviceCert)) {
            return false;
        }
        DeviceCert deviceCert = (DeviceCert) other;
        if (!m_2.a(this.certificate, deviceCert.certificate)) {
            return false;
        }
        return m_2.a(this.rootSigningPublicKey, deviceCert.rootSigningPublicKey);
    }

    /**
     * Combines the body's own hash with the key's content hash using the multiplier 31.
     */
    public int hashCode() {
        int result = this.certificate.hashCode();
        return (result * 31) + Arrays.hashCode(this.rootSigningPublicKey);
    }

    public String toString() {
        return "DelegatedDeviceCredentialHandoff(certificate=" + this.certificate + ", rootSigningPublicKey=" + Arrays.toString(this.rootSigningPublicKey) + ")";
    }
}
