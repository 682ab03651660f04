/*
 * Holds an issued delegated device certificate together with a root signing public key.
 */
package app.renbero.trust

import app.renbero.shared.trust.DelegatedDeviceCertificate

data class IssuedDeviceCredential(
    val certificate: DelegatedDeviceCertificate,
    val rootSigningPublicKey: ByteArray
)
