/*
 * Pairs a root signing public key with a delegated device certificate as a value object whose
 * equality, hash and text use both fields.
 */
package app.browser;

import app.renbero.shared.trust.DelegatedDeviceCertificate;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class Grant {
    public final byte[] rootSigningPublicKey;
    public final DelegatedDeviceCertificate certificate;

    public Grant(DelegatedDeviceCertificate deviceCertBody, byte[] rootSigningPublicKey) {
        this.rootSigningPublicKey = rootSigningPublicKey;
        this.certificate = deviceCertBody;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Grant)) {
            return false;
        }
        Grant grant = (Grant) obj;
        return Intrinsics.areEqual(this.rootSigningPublicKey, grant.rootSigningPublicKey) && Intrinsics.areEqual(this.certificate, grant.certificate);
    }

    @Override
    public final int hashCode() {
        // The certificate's hash is added to 31 times the key's content hash, so keys with the
        // same bytes give the same hash.
        return this.certificate.hashCode() + (Arrays.hashCode(this.rootSigningPublicKey) * 31);
    }

    @Override
    public final String toString() {
        // The key is printed as its decimal byte list through Arrays.toString.
        return "Grant(rootSigningPublicKey=" + Arrays.toString(this.rootSigningPublicKey) + ", certificate=" + this.certificate + ')';
    }
}
