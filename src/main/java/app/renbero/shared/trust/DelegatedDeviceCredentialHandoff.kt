package app.renbero.shared.trust

/**
 * The root-signed certificate handed to a delegated device, together with the root's public signing key.
 */
data class DelegatedDeviceCredentialHandoff(
    val certificate: DelegatedDeviceCertificate,
    val rootSigningPublicKey: ByteArray,
) {
    init {
        // Only the key length is checked here. The key is not compared with the certificate's root
        // identity id.
        require(rootSigningPublicKey.size == DEVICE_PUBLIC_KEY_BYTES) { "invalid root signing key" }
    }
}
