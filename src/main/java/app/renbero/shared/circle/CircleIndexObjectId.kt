/*
 * Wraps a 16-byte object id and copies it on construction and on read. Equality and hashing use
 * the byte contents, so ids work as map keys.
 */
package app.renbero.shared.circle

class CircleIndexObjectId(bytes: ByteArray) {
    private val value = bytes.copyOf()

    init {
        require(value.size == 16) { "invalid sync-index object id" }
    }

    fun copyBytes(): ByteArray = value.copyOf()

    override fun equals(other: Any?): Boolean =
        other is CircleIndexObjectId && value.contentEquals(other.value)

    override fun hashCode(): Int = value.contentHashCode()
}
