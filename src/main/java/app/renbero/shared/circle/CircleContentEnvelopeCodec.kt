/*
 * Serialises CircleContentEnvelope as magic, circle id, epoch, sender, manifest hash, nonce,
 * 32-bit sealed length, sealed bytes, and finally the signature. Because the signature is last,
 * the bytes passed to encodeForSigning are exactly the signed encoding minus its final 64 bytes.
 * associatedData builds a separate domain-prefixed byte string from the header fields.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

/** Canonical signed envelope encoding. The signature, when present, comes last. */
object CircleContentEnvelopeCodec {
  private val MAGIC = byteArrayOf(0x43, 0x59, 0x01) // CY v1
  private val AAD_DOMAIN = "RenbeRo Circle content v1\u0000".encodeToByteArray()
  /**
   * 16 circle id + 8 epoch + 16 sender + 32 manifest hash + 12 nonce + 4 length = 88; magic,
   * sealed bytes and signature are added on top.
   */
  private const val FIXED_BYTES = 88

  fun associatedData(
    circleId: CircleId,
    epoch: Long,
    sender: DeviceSerial,
    manifestHash: ByteArray,
    nonce: ByteArray,
  ): ByteArray {
    // Fails with IllegalArgumentException before any bytes are written if the inputs have the
    // wrong shapes.
    require(epoch >= 1 && manifestHash.size == 32 && nonce.size == CIRCLE_CONTENT_NONCE_BYTES)
    // Capacity is the domain string plus 84 fixed bytes, in the same field order as the envelope
    // header.
    val writer = ContentWriter(AAD_DOMAIN.size + 16 + 8 + 16 + 32 + 12)
    writer.bytes(AAD_DOMAIN); writer.bytes(circleId.copyBytes()); writer.i64(epoch)
    writer.bytes(sender.copyBytes()); writer.bytes(manifestHash); writer.bytes(nonce)
    return writer.result()
  }

  fun encodeForSigning(value: CircleContentEnvelope): ByteArray = encode(value, signed = false)
  fun encode(value: CircleContentEnvelope): ByteArray {
    require(value.copySignature().size == 64)
    return encode(value, signed = true)
  }

  /**
   * Always reads 64 signature bytes, so only the signed form parses; an unsigned encoding runs out
   * of input and yields null.
   */
  fun decode(raw: ByteArray): CircleContentEnvelope? = try {
    val reader = ContentReader(raw)
    require(reader.bytes(MAGIC.size).contentEquals(MAGIC))
    val value = CircleContentEnvelope(
      CircleId(reader.bytes(16)),
      reader.i64(),
      DeviceSerial(reader.bytes(16)),
      reader.bytes(32),
      reader.bytes(CIRCLE_CONTENT_NONCE_BYTES),
      reader.bytes(reader.u32()),
      reader.bytes(64),
    )
    // Re-encoding must reproduce the input exactly, so non-canonical forms are rejected.
    if (reader.isAtEnd && encode(value).contentEquals(raw)) value else null
  } catch (_: IllegalArgumentException) {
    null
  } catch (_: IndexOutOfBoundsException) {
    null
  }

  /**
   * The signed flag decides only whether the signature is appended and counted in the writer's
   * capacity.
   */
  private fun encode(value: CircleContentEnvelope, signed: Boolean): ByteArray {
    val sealed = value.copySealedContent()
    val writer = ContentWriter(
      MAGIC.size + FIXED_BYTES + sealed.size +
        if (signed) 64 else 0
    )
    writer.bytes(MAGIC)
    writer.bytes(value.circleId.copyBytes())
    writer.i64(value.epoch)
    writer.bytes(value.senderDeviceSerial.copyBytes())
    writer.bytes(value.copyManifestHash())
    writer.bytes(value.copyNonce())
    writer.u32(sealed.size)
    writer.bytes(sealed)
    if (signed) writer.bytes(value.copySignature())
    return writer.result()
  }
}
