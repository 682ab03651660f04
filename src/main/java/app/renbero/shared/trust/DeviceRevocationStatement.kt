/*
 * Carries a root's revocation of one device serial, checking field sizes and a non-negative time
 * at construction.
 */
package app.renbero.shared.trust

data class DeviceRevocationStatement(
    val rootIdentityId: ByteArray,
    val rootSigningPublicKey: ByteArray,
    val deviceSerial: DeviceSerial,
    val revokedAtMs: Long,
    val signature: ByteArray,
) {
    init {
        require(rootIdentityId.size == 32) { "invalid root identity id" }
        require(rootSigningPublicKey.size == 32) { "invalid root signing key" }
        require(revokedAtMs >= 0) { "invalid revocation time" }
        // An empty signature is allowed so the unsigned form can be built and signed later.
        require(signature.isEmpty() || signature.size == 64) { "invalid signature" }
    }
}
