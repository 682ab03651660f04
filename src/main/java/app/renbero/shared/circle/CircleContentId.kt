/*
 * Wraps a 16-byte content id with equality and hashing by content, so two ids with equal bytes
 * match as map keys.
 */
package app.renbero.shared.circle

class CircleContentId(bytes: ByteArray) {
  private val value = bytes.copyOf()

  init {
    require(value.size == CIRCLE_CONTENT_ID_BYTES)
  }

  fun copyBytes(): ByteArray = value.copyOf()
  override fun equals(other: Any?): Boolean =
    other is CircleContentId && value.contentEquals(other.value)

  override fun hashCode(): Int = value.contentHashCode()
}
