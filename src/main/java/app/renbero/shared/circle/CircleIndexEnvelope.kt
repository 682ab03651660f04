/*
 * Holds one sync-index envelope and checks its field sizes when it is built. Byte arrays are
 * copied on the way in and again on each copy call, so callers never share the internal arrays.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

class CircleIndexEnvelope(
    val circleId: CircleId,
    val epoch: Long,
    val senderDeviceSerial: DeviceSerial,
    manifestHash: ByteArray,
    nonce: ByteArray,
    sealedDelta: ByteArray,
    signature: ByteArray,
) {
    private val manifestHashBytes = manifestHash.copyOf()
    private val nonceBytes = nonce.copyOf()
    private val sealedBytes = sealedDelta.copyOf()
    private val signatureBytes = signature.copyOf()

    init {
        require(epoch >= 1L) { "invalid sync-index envelope epoch" }
        require(manifestHashBytes.size == 32) { "invalid sync-index manifest hash" }
        require(nonceBytes.size == 12) { "invalid sync-index nonce" }
        // The sealed delta must be 17 to 65536 bytes, the same range
        // CircleIndexEnvelopeCodec.decode checks. An empty signature marks the unsigned form that
        // encodeForSigning serializes.
        require(17 <= sealedBytes.size && sealedBytes.size <= 65536) {
            "invalid sealed sync-index size"
        }
        require(signatureBytes.isEmpty() || signatureBytes.size == 64) {
            "invalid sync-index signature"
        }
    }

    fun copyManifestHash(): ByteArray = manifestHashBytes.copyOf()

    fun copyNonce(): ByteArray = nonceBytes.copyOf()

    fun copySealedDelta(): ByteArray = sealedBytes.copyOf()

    fun copySignature(): ByteArray = signatureBytes.copyOf()
}
