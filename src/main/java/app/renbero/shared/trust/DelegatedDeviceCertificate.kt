/*
 * Holds one delegated device credential, and the constructor rejects any malformed field before
 * the object exists. The same class carries the unsigned body, which has an empty signature, and
 * the signed form that the issuer produces with copy.
 */
package app.renbero.shared.trust

data class DelegatedDeviceCertificate(
    val serial: DeviceSerial,
    val rootIdentityId: ByteArray,
    val deviceSigningPublicKey: ByteArray,
    val deviceNoisePublicKey: ByteArray,
    val issuedAtMs: Long,
    val expiresAtMs: Long,
    val permissions: Set<DevicePermission>,
    val signature: ByteArray, // Empty for an unsigned certificate body.
) {
    init {
        require(rootIdentityId.size == ROOT_ID_BYTES) { "invalid root identity id" }
        require(deviceSigningPublicKey.size == DEVICE_PUBLIC_KEY_BYTES) { "invalid signing key" }
        require(deviceNoisePublicKey.size == DEVICE_PUBLIC_KEY_BYTES) { "invalid Noise key" }
        // Equal timestamps fail, so every certificate has a validity window of at least one
        // millisecond.
        require(issuedAtMs >= 0 && expiresAtMs > issuedAtMs) { "invalid certificate lifetime" }
        require(expiresAtMs - issuedAtMs <= MAX_CERTIFICATE_LIFETIME_MS) {
            "certificate lifetime too long"
        }
        require(permissions.isNotEmpty()) { "device must have at least one permission" }
        // Only two signature lengths are accepted: empty, or exactly 64 bytes.
        require(signature.size == 0 || signature.size == DEVICE_CERT_SIGNATURE_BYTES) {
            "invalid signature"
        }
    }

    companion object {
        /**
         * 366 days is 31,622,400,000 ms, so a leap year's span fits.
         */
        const val MAX_CERTIFICATE_LIFETIME_MS: Long = 366L * 24 * 60 * 60 * 1000
    }
}
