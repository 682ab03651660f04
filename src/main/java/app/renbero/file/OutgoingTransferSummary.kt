package app.renbero.file

import app.renbero.shared.file.TransferFailure
import app.renbero.shared.file.TransferLifecycle
import app.renbero.shared.media.MediaKind

/**
 * Summary of an outgoing file transfer and its delivery state.
 */
data class OutgoingTransferSummary(
    val fileId: String,
    val peerHex: String,
    val displayName: String,
    val byteCount: Long,
    val chunkCount: Int,
    val createdAtMs: Long,
    val expiresAtMs: Long,
    val lifecycle: TransferLifecycle,
    val failure: TransferFailure,
    val updatedAtMs: Long,
    val mediaKind: MediaKind?,
    val circleIdHex: String?,
    val logicalFileIdHex: String?,
    val circleTargetCount: Int?,
) {
    /** True once the transfer lifecycle has reached [TransferLifecycle.COMPLETED]. */
    val completed: Boolean
        get() = lifecycle == TransferLifecycle.COMPLETED
}
