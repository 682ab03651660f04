/*
 * Common parent of all file transfer messages, each naming one file id.
 */
package app.renbero.shared.file

sealed interface FileTransferMessage {
    val fileId: FileId
}
