/*
 * Builds and self-checks delegated device certificates for a paired device, signing them with the
 * root identity signer. issue confirms that the signer's identifier is the SHA-256 of its 32-byte
 * signing key, and checks the requested permissions against the payload's capabilities through
 * permissionsAllowedBy. It then builds the certificate from the payload's serial and keys and has
 * DelegatedDeviceCertificateIssuer sign it. The signature is verified before the certificate is
 * returned with a copy of the root key. defaultPermissions and permissionsAllowedBy use the same
 * capability-to-permission mapping, so any non-empty set from defaultPermissions passes the check.
 */
package app.renbero.trust

import app.renbero.crypto.Ed25519Keys
import app.renbero.shared.trust.DelegatedDeviceCertificate
import app.renbero.shared.trust.DelegatedDeviceCertificateCodec
import app.renbero.shared.trust.DelegatedDeviceCertificateIssuer
import app.renbero.shared.trust.DevicePermission
import app.renbero.shared.trust.PairingCapability
import app.renbero.shared.trust.PairingQrPayload

import java.security.MessageDigest

/**
 * UI-free bridge from the protected identity signer to the platform-neutral
 * delegated-certificate issuer.
 */
class AndroidDeviceCertificateAuthority(
    private val signer: RootIdentitySigner,
) {
    fun issue(
        payload: PairingQrPayload,
        permissions: Set<DevicePermission>,
        issuedAtMs: Long,
        expiresAtMs: Long,
    ): IssuedDeviceCredential {
        val rootIdentityId = signer.rootIdentityId()
        val rootSigningPublicKey = signer.signingPublicKey()
        // Both values must be exactly 32 bytes and the identifier must equal the SHA-256 digest of
        // the key; any mismatch throws IllegalArgumentException before anything is signed.
        require(rootIdentityId.size == 32 && rootSigningPublicKey.size == 32)
        require(sha256(rootSigningPublicKey).contentEquals(rootIdentityId)) {
            "root identifier does not match signing key"
        }
        require(permissionsAllowedBy(payload.capabilities, permissions)) {
            "permission exceeds paired capability"
        }
        val draft = DelegatedDeviceCertificate(
            serial = payload.deviceSerial,
            rootIdentityId = rootIdentityId,
            deviceSigningPublicKey = payload.deviceSigningPublicKey,
            deviceNoisePublicKey = payload.deviceNoisePublicKey,
            issuedAtMs = issuedAtMs,
            expiresAtMs = expiresAtMs,
            permissions = permissions,
            signature = ByteArray(0),
        )
        val certificate = DelegatedDeviceCertificateIssuer.issue(draft, signer::sign)
        // The signature is checked against the root key over the signing encoding, so a signer
        // that returns a wrong signature throws IllegalStateException instead of yielding a
        // credential.
        check(Ed25519Keys.verify(
            rootSigningPublicKey,
            DelegatedDeviceCertificateCodec.encodeForSigning(certificate),
            certificate.signature,
        )) { "identity signer produced an invalid certificate signature" }
        // The key is copied with copyOf, so the returned credential does not share the array read
        // from the signer.
        return IssuedDeviceCredential(certificate, rootSigningPublicKey.copyOf())
    }

    companion object {
        fun defaultPermissions(
            capabilities: Set<PairingCapability>,
        ): Set<DevicePermission> = buildSet {
            if (PairingCapability.TEXT in capabilities) {
                add(DevicePermission.READ_MESSAGES)
                add(DevicePermission.SEND_MESSAGES)
                add(DevicePermission.MANAGE_TRUST)
            }
            if (PairingCapability.UNIVERSAL_FILES in capabilities) {
                add(DevicePermission.RECEIVE_FILES)
                add(DevicePermission.SEND_FILES)
            }
            if (PairingCapability.CIRCLES in capabilities) {
                add(DevicePermission.MANAGE_CIRCLES)
            }
            if (PairingCapability.OFFLINE_TRANSCRIPTION in capabilities) {
                add(DevicePermission.TRANSCRIBE_MEDIA)
            }
        }

        fun permissionsAllowedBy(
            capabilities: Set<PairingCapability>,
            permissions: Set<DevicePermission>,
        ): Boolean {
            // An empty request is rejected, so issue never produces a certificate with no
            // permissions; for example, defaultPermissions of an empty capability set yields an
            // empty set, which fails here.
            if (permissions.isEmpty()) return false
            // The when has no else branch, so it must name every DevicePermission value to
            // compile; for example, capabilities {TEXT} with permissions {READ_MESSAGES,
            // SEND_FILES} gives false because SEND_FILES needs UNIVERSAL_FILES.
            return permissions.all { permission ->
                when (permission) {
                    DevicePermission.RECEIVE_FILES,
                    DevicePermission.SEND_FILES -> PairingCapability.UNIVERSAL_FILES in capabilities
                    DevicePermission.MANAGE_CIRCLES -> PairingCapability.CIRCLES in capabilities
                    DevicePermission.TRANSCRIBE_MEDIA ->
                        PairingCapability.OFFLINE_TRANSCRIPTION in capabilities

                    DevicePermission.READ_MESSAGES,
                    DevicePermission.SEND_MESSAGES,
                    DevicePermission.MANAGE_TRUST -> PairingCapability.TEXT in capabilities
                }
            }
        }

        private fun sha256(value: ByteArray): ByteArray =
            MessageDigest.getInstance("SHA-256").digest(value)
    }
}
