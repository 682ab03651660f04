/*
 * Acknowledges a file with a FileAckStatus and a non-negative count of stored, verified bytes;
 * zero is allowed.
 */
package app.renbero.shared.file

data class FileAck(
    override val fileId: FileId,
    val status: FileAckStatus,
    val storedAndVerifiedBytes: Long
) : FileTransferMessage {
    init {
        require(storedAndVerifiedBytes >= 0) { "verified bytes must be non-negative" }
    }
}
