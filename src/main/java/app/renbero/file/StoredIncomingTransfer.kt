/*
 * Holds the receiver's durable record of an incoming offer. When no state is given, the default
 * lifecycle comes from the content key: WAITING_ACCEPT with no key, TRANSFERRING with one.
 * Equality and hashing are written by hand because the key is a byte array.
 */
package app.renbero.file

import app.renbero.shared.file.DurableTransferState
import app.renbero.shared.file.FileOffer
import app.renbero.shared.file.TransferLifecycle
import app.renbero.shared.media.MediaAttachmentDescriptor

/**
 * Durable receiver-side record of an incoming transfer.
 *
 * The content key is null while the offer is still waiting to be accepted.
 */
data class StoredIncomingTransfer(
    val peerHex: String,
    val offer: FileOffer,
    val contentKey: ByteArray?,
    val mediaDescriptor: MediaAttachmentDescriptor?,
    val state: DurableTransferState = DurableTransferState(
        lifecycle = if (contentKey == null) TransferLifecycle.WAITING_ACCEPT else TransferLifecycle.TRANSFERRING,
        updatedAtMs = offer.createdAtMs,
    ),
) {
    /**
     * Any lifecycle other than WAITING_ACCEPT counts as accepted.
     */
    val accepted: Boolean get() = state.lifecycle != TransferLifecycle.WAITING_ACCEPT
    val completed: Boolean get() = state.lifecycle == TransferLifecycle.COMPLETED

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StoredIncomingTransfer) return false
        // The content key is compared by reference. Two records whose keys hold equal bytes in
        // separate arrays are therefore not equal.
        return peerHex == other.peerHex &&
            offer == other.offer &&
            contentKey === other.contentKey &&
                mediaDescriptor == other.mediaDescriptor &&
            state == other.state
    }

    /**
     * The key contributes its content hash. Records that are equal share the same array, so they
     * also get the same hash.
     */
    override fun hashCode(): Int =
        (((peerHex.hashCode() * 31 + offer.hashCode()) * 31 +
            (contentKey?.contentHashCode() ?: 0)) * 31 +
            (mediaDescriptor?.hashCode() ?: 0)) * 31 + state.hashCode()
}
