/*
 * Converts CircleContent to and from a fixed-layout byte form: magic, circle id, epoch, sender
 * serial, content id, creation time, kind, a 16-bit body length, then the body. decode returns
 * null rather than throwing on malformed input, and CircleContent's own checks run during parsing.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial
import java.nio.charset.CharacterCodingException

/** Canonical plaintext encoding of circle content. */
object CircleContentCodec {
  private val MAGIC = byteArrayOf(0x43, 0x50, 0x01) // CP v1
  /**
   * 3 magic + 16 circle id + 8 epoch + 16 serial + 16 content id + 8 time + 1 kind + 2 length =
   * 70, so a 5-byte text body encodes to 75 bytes.
   */
  private const val FIXED_BYTES = 70
  fun encode(value: CircleContent): ByteArray {
    val body = value.copyBody()
    val writer = ContentWriter(FIXED_BYTES + body.size)
    writer.bytes(MAGIC)
    writer.bytes(value.circleId.copyBytes())
    writer.i64(value.epoch)
    writer.bytes(value.senderDeviceSerial.copyBytes())
    writer.bytes(value.contentId.copyBytes())
    writer.i64(value.createdAtMs)
    writer.u8(value.kind.wire)
    writer.u16(body.size)
    writer.bytes(body)
    return writer.result()
  }

  /**
   * Reads fields in the same order encode writes them; an unknown kind byte returns null directly.
   */
  fun decode(raw: ByteArray): CircleContent? = try {
    val reader = ContentReader(raw)
    require(reader.bytes(MAGIC.size).contentEquals(MAGIC))
    val value = CircleContent(
      CircleId(reader.bytes(16)),
      reader.i64(),
      DeviceSerial(reader.bytes(16)),
      CircleContentId(reader.bytes(CIRCLE_CONTENT_ID_BYTES)),
      reader.i64(),
      CircleContentKind.fromWire(reader.u8()) ?: return null,
      reader.bytes(reader.u16()),
    )
    // Re-encoding must reproduce the input exactly, so non-canonical forms are rejected.
    if (reader.isAtEnd && encode(value).contentEquals(raw)) value else null
  } catch (_: IllegalArgumentException) {
    null
  } catch (_: IndexOutOfBoundsException) {
    null
  } catch (_: CharacterCodingException) {
    // Raised when a TEXT body is not valid UTF-8, during CircleContent's init check.
    null
  }
}
