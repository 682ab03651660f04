/*
 * Maps content kinds to one-byte wire codes; fromWire returns null for unknown codes.
 */
package app.renbero.shared.circle

enum class CircleContentKind(val wire: Int) {
  TEXT(0x01),
  FILE_REFERENCE(0x02);

  companion object {
    fun fromWire(value: Int): CircleContentKind? = entries.firstOrNull { it.wire == value }
  }
}
