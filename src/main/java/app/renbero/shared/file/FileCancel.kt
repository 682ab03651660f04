/*
 * Cancels a file with one FileCancelReason and does no validation.
 */
package app.renbero.shared.file

data class FileCancel(
    override val fileId: FileId,
    val reason: FileCancelReason
) : FileTransferMessage
