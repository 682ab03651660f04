/*
 * Asks for chunk ranges that are still missing; construction throws on unsorted, overlapping or
 * over-limit range lists.
 */
package app.renbero.shared.file

data class FileWant(
    override val fileId: FileId,
    val missingRanges: List<ChunkRange>
) : FileTransferMessage {
    init {
        FileProtocolValidation.requireRanges(missingRanges)
    }
}
