/*
 * Holds one piece of circle content, validated on construction: the epoch must be at least 1, the
 * timestamp non-negative, and the body must fit its kind. The body is copied in, and copyBody
 * returns a fresh copy, so the stored bytes cannot be changed from outside.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

class CircleContent(
  val circleId: CircleId,
  val epoch: Long,
  val senderDeviceSerial: DeviceSerial,
  val contentId: CircleContentId,
  val createdAtMs: Long,
  val kind: CircleContentKind,
  body: ByteArray,
) {
  private val bodyBytes: ByteArray = body.copyOf()

  init {
    require(epoch >= 1 && createdAtMs >= 0)
    when (kind) {
      // TEXT must be 1 to 4096 bytes of well-formed UTF-8 whose decode and re-encode gives
      // identical bytes.
      CircleContentKind.TEXT ->
        require(
          bodyBytes.size in 1..CIRCLE_CONTENT_MAX_TEXT_BYTES &&
            bodyBytes.decodeToString(throwOnInvalidSequence = true).encodeToByteArray()
              .contentEquals(bodyBytes)
        )
      CircleContentKind.FILE_REFERENCE ->
        require(bodyBytes.size == CIRCLE_CONTENT_FILE_REFERENCE_BYTES)
    }
  }

  fun copyBody(): ByteArray = bodyBytes.copyOf()
}
