/*
 * Signs the unsigned 135-byte encoding of a certificate with a caller-supplied signer and returns
 * a copy that carries the 64-byte signature.
 */
package app.renbero.shared.trust

object DelegatedDeviceCertificateIssuer {
    fun issue(
        unsignedCertificate: DelegatedDeviceCertificate,
        sign: (ByteArray) -> ByteArray,
    ): DelegatedDeviceCertificate {
        require(unsignedCertificate.signature.isEmpty()) { "certificate must be unsigned" }
        val signature = sign(DelegatedDeviceCertificateCodec.encodeForSigning(unsignedCertificate))
        require(signature.size == DEVICE_CERT_SIGNATURE_BYTES) { "invalid issuer signature" }
        // The certificate stores its own copy of the signature, so later writes to the signer's
        // returned array cannot change it.
        return unsignedCertificate.copy(signature = signature.copyOf())
    }
}
