/*
 * Keeps in-memory root keys, registered delegated-device certificates and revoked serials, and
 * answers authorization checks from them. trustRoot must run before register can accept
 * certificates from that root. register verifies the root's signature over the certificate's
 * signing bytes before storing the certificate. authorize checks revocation, presence, validity
 * window and permission, in that order.
 */
package app.renbero.shared.trust

class DeviceTrustRegistry(
    private val verifySignature: (
        rootSigningPublicKey: ByteArray,
        message: ByteArray,
        signature: ByteArray,
    ) -> Boolean,
) {
    /**
     * Keyed by the content of the root identity id, because ByteArray keys would compare by
     * identity.
     */
    private val rootSigningKeys = mutableMapOf<ByteKey, ByteArray>()

    private val certificates =
        mutableMapOf<DeviceSerial, DelegatedDeviceCertificate>()

    private val revoked = mutableSetOf<DeviceSerial>()

    fun trustRoot(rootIdentityId: ByteArray, rootSigningPublicKey: ByteArray) {
        require(rootIdentityId.size == 32)
        require(rootSigningPublicKey.size == 32)
        rootSigningKeys[ByteKey(rootIdentityId)] = rootSigningPublicKey.copyOf()
    }

    fun register(certificate: DelegatedDeviceCertificate): DeviceAuthorization {
        if (certificate.signature.size != 64) {
            return DeviceAuthorization.BAD_SIGNATURE
        }
        val rootKey =
            rootSigningKeys[ByteKey(certificate.rootIdentityId)]
                ?: return DeviceAuthorization.UNKNOWN_ROOT
        val valid = verifySignature(
            rootKey,
            DelegatedDeviceCertificateCodec.encodeForSigning(certificate),
            certificate.signature,
        )
        if (!valid) return DeviceAuthorization.BAD_SIGNATURE

        // A later valid certificate for the same serial replaces the earlier one.
        certificates[certificate.serial] = certificate

        return DeviceAuthorization.ALLOWED
    }

    fun revoke(serial: DeviceSerial) {
        revoked += serial
    }

    fun authorize(
        serial: DeviceSerial,
        permission: DevicePermission,
        nowMs: Long,
    ): DeviceAuthorization {
        // Revocation wins even if no certificate was ever registered for the serial.
        if (serial in revoked) return DeviceAuthorization.REVOKED

        val certificate =
            certificates[serial] ?: return DeviceAuthorization.BAD_SIGNATURE

        // The window is half-open: a certificate issued at 1000 and expiring at 2000 is valid for
        // nowMs 1000 through 1999.
        if (nowMs < certificate.issuedAtMs) return DeviceAuthorization.NOT_YET_VALID

        if (nowMs >= certificate.expiresAtMs) return DeviceAuthorization.EXPIRED

        if (permission !in certificate.permissions) {
            return DeviceAuthorization.PERMISSION_DENIED
        }

        return DeviceAuthorization.ALLOWED
    }

    private class ByteKey(value: ByteArray) {
        private val bytes = value.copyOf()

        override fun equals(other: Any?): Boolean =
            other is ByteKey && bytes.contentEquals(other.bytes)

        override fun hashCode(): Int = bytes.contentHashCode()
    }
}
