package app.renbero.shared.media

/**
 * Value type for a 16-byte id: ids with the same bytes are equal.
 */
class TranscriptId(bytes: ByteArray) {
    /**
     * Copied in and out so callers cannot change the id behind equals and hashCode.
     */
    private val value = bytes.copyOf()

    init {
        require(value.size == 16) { "transcript id must be 16 bytes" }
    }

    fun copyBytes(): ByteArray = value.copyOf()
    override fun equals(other: Any?): Boolean = other is TranscriptId && value.contentEquals(other.value)
    override fun hashCode(): Int = value.contentHashCode()
}
