/*
 * A 32-byte root identity compared by content. Bytes are copied on the way in and out, so callers
 * cannot change the stored value.
 */
package app.renbero.shared.circle

class CircleRootId(bytes: ByteArray) {
    private val value = bytes.copyOf()

    init {
        require(value.size == CIRCLE_ROOT_ID_BYTES) { "invalid circle root id" }
    }

    fun copyBytes(): ByteArray = value.copyOf()

    override fun equals(other: Any?): Boolean =
        other is CircleRootId && value.contentEquals(other.value)

    override fun hashCode(): Int = value.contentHashCode()
}
