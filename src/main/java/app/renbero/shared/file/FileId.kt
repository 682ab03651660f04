/*
 * A 16-byte file identifier compared by content; it copies bytes in and out, so callers cannot
 * mutate it.
 */
package app.renbero.shared.file

class FileId(bytes: ByteArray) {
    private val value = bytes.copyOf()

    init {
        require(value.size == 16) { "file id must be 16 bytes" }
    }

    fun copyBytes(): ByteArray = value.copyOf()
    override fun equals(other: Any?): Boolean = other is FileId && value.contentEquals(other.value)
    override fun hashCode(): Int = value.contentHashCode()
}
