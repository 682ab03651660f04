package app.renbero.shared.file

/** Content key for a transferred file. */
data class FileKey(
    override val fileId: FileId,
    val contentKey: ByteArray,
) : FileTransferMessage {
    /**
     * Rejects any key that is not exactly 32 bytes at construction, so every FileKey instance
     * carries a full-length key.
     */
    init {
        require(contentKey.size == 32) { "content key must be 32 bytes" }
    }
}
