package app.renbero.shared.file

import app.renbero.shared.media.MediaAttachmentDescriptor

/**
 * Media metadata for one file. The descriptor must refer to the same file id
 * as the message itself.
 */
data class FileMedia(
    override val fileId: FileId,
    val descriptor: MediaAttachmentDescriptor,
) : FileTransferMessage {
    init {
        // Construction fails unless the descriptor and the message name the same file id.
        require(fileId == descriptor.fileId) { "media descriptor file id does not match message" }
    }
}
