/*
 * Holds a device's request for a circle's epoch key, copying the hash, nonce and signature arrays
 * on the way in and out so callers cannot alter its state.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

class CircleEpochKeyRequest(
    val circleId: CircleId,
    val epoch: Long,
    manifestHash: ByteArray,
    val requesterRootIdentityId: CircleRootId,
    val requesterDeviceSerial: DeviceSerial,
    val requestedAtMs: Long,
    nonce: ByteArray,
    signature: ByteArray,
) {
    private val manifestHashBytes = manifestHash.copyOf()
    private val nonceBytes = nonce.copyOf()
    private val signatureBytes = signature.copyOf()

    init {
        require(epoch >= 1L)
        require(requestedAtMs >= 0L)
        require(manifestHashBytes.size == 32)
        require(nonceBytes.size == CIRCLE_EPOCH_KEY_REQUEST_NONCE_BYTES)
        // An empty signature marks an unsigned request that is ready for the issuer; a signed one
        // must be exactly 64 bytes.
        require(signatureBytes.isEmpty() || signatureBytes.size == 64)
    }

    fun copyManifestHash(): ByteArray = manifestHashBytes.copyOf()
    fun copyNonce(): ByteArray = nonceBytes.copyOf()
    fun copySignature(): ByteArray = signatureBytes.copyOf()
}
