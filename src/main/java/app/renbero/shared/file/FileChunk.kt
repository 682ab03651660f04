/*
 * One sealed chunk of a file, at a non-negative index.
 */
package app.renbero.shared.file

data class FileChunk(
    override val fileId: FileId,
    val chunkIndex: Int,
    val sealedBytes: ByteArray
) : FileTransferMessage {
    init {
        require(chunkIndex >= 0) { "chunk index must be non-negative" }
        // Accepts 16 through 49216 bytes, because the upper bound is exclusive; 49217 bytes fails.
        require(sealedBytes.size in 16 until 49217) {
            "invalid sealed chunk size"
        }
    }
}
