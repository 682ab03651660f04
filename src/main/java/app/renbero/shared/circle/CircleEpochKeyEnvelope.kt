/*
 * Holds one circle epoch key sealed for one recipient device, along with the manifest hash, the
 * signer's root id and a signature. Byte fields are copied on construction, and every accessor
 * returns a new copy, so callers cannot alter the stored bytes. Construction requires an epoch of
 * at least 1, a 32-byte hash, a sealed key of 1..512 bytes and an empty or 64-byte signature.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

class CircleEpochKeyEnvelope(
    val circleId: CircleId,
    val epoch: Long,
    val recipientDeviceSerial: DeviceSerial,
    manifestHash: ByteArray,
    val signerRootIdentityId: CircleRootId,
    sealedEpochKey: ByteArray,
    signature: ByteArray,
) {
    private val manifestHashBytes = manifestHash.copyOf()
    private val sealedKeyBytes = sealedEpochKey.copyOf()
    private val signatureBytes = signature.copyOf()

    init {
        require(epoch >= 1) { "invalid envelope epoch" }
        require(manifestHashBytes.size == 32) { "invalid manifest hash" }
        require(sealedKeyBytes.size in 1..512) { "invalid sealed epoch key" }
        // An empty signature marks an envelope that is not signed yet.
        require(signatureBytes.size == 0 || signatureBytes.size == 64) {
            "invalid envelope signature"
        }
    }

    fun copyManifestHash(): ByteArray = manifestHashBytes.copyOf()
    fun copySealedEpochKey(): ByteArray = sealedKeyBytes.copyOf()
    fun copySignature(): ByteArray = signatureBytes.copyOf()
}
