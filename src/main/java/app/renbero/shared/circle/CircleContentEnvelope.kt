/*
 * Holds a sealed, optionally signed content envelope for one circle epoch and sender. Every byte
 * array is copied on the way in and on each read. An empty signature marks the unsigned form that
 * CircleContentEnvelopeCodec.encodeForSigning serialises; the public encode accepts only a 64-byte
 * signature.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

class CircleContentEnvelope(
  val circleId: CircleId,
  val epoch: Long,
  val senderDeviceSerial: DeviceSerial,
  manifestHash: ByteArray,
  nonce: ByteArray,
  sealedContent: ByteArray,
  signature: ByteArray,
) {
  private val manifestHashBytes: ByteArray = manifestHash.copyOf()
  private val nonceBytes: ByteArray = nonce.copyOf()
  private val sealedBytes: ByteArray = sealedContent.copyOf()
  private val signatureBytes: ByteArray = signature.copyOf()

  init {
    require(epoch >= 1)
    require(manifestHashBytes.size == 32)
    require(nonceBytes.size == CIRCLE_CONTENT_NONCE_BYTES)
    // The sealed length ceiling also bounds the 32-bit length the codec reads.
    require(
      sealedBytes.size in 17..
        CIRCLE_CONTENT_MAX_SEALED_BYTES
    )
    require(
      signatureBytes.isEmpty() ||
        signatureBytes.size == 64
    )
  }

  fun copyManifestHash(): ByteArray = manifestHashBytes.copyOf()

  fun copyNonce(): ByteArray = nonceBytes.copyOf()

  fun copySealedContent(): ByteArray = sealedBytes.copyOf()

  fun copySignature(): ByteArray = signatureBytes.copyOf()
}
