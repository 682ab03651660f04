/*
 * Wraps a 16-byte circle identifier with defensive copies and content-based equality and hashing,
 * so two instances built from equal bytes compare equal.
 */
package app.renbero.shared.circle

/** 128-bit Circle identity. */
class CircleId(bytes: ByteArray) {
    private val value = bytes.copyOf()

    init {
        require(value.size == 16) { "invalid circle id" }
    }

    fun copyBytes(): ByteArray = value.copyOf()

    override fun equals(other: Any?): Boolean =
        other is CircleId && value.contentEquals(other.value)

    override fun hashCode(): Int = value.contentHashCode()
}
