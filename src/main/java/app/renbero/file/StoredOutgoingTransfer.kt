/*
 * Holds one outgoing file offer to a peer, with its content key, optional media and circle fields,
 * and a durable lifecycle state that defaults to WAITING_ACCEPT stamped with the offer's creation
 * time.
 */
package app.renbero.file

import app.renbero.shared.file.DurableTransferState
import app.renbero.shared.file.FileOffer
import app.renbero.shared.file.TransferLifecycle
import app.renbero.shared.media.MediaAttachmentDescriptor

data class StoredOutgoingTransfer(
    val peerHex: String,
    val offer: FileOffer,
    val contentKey: ByteArray,
    val mediaDescriptor: MediaAttachmentDescriptor?,
    val circleIdHex: String? = null,
    val logicalFileIdHex: String? = null,
    val circleTargetCount: Int? = null,
    val state: DurableTransferState = DurableTransferState(TransferLifecycle.WAITING_ACCEPT, updatedAtMs = offer.createdAtMs)
) {
    /**
     * True only for COMPLETED; the default WAITING_ACCEPT and every other lifecycle value read as
     * not completed.
     */
    val completed: Boolean get() = state.lifecycle == TransferLifecycle.COMPLETED
}
