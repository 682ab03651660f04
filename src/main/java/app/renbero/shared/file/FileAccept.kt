/*
 * Accepts a file by giving a non-negative storage budget and the wanted chunk ranges, which
 * FileProtocolValidation.requireRanges checks.
 */
package app.renbero.shared.file

data class FileAccept(
    override val fileId: FileId,
    val storageBudgetBytes: Long,
    val wantedRanges: List<ChunkRange>
) : FileTransferMessage {
    init {
        require(storageBudgetBytes >= 0) { "storage budget must be non-negative" }
        FileProtocolValidation.requireRanges(wantedRanges)
    }
}
