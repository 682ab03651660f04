/*
 * Immutable UI row for one incoming transfer, built by FileTransferManager's snapshot from the
 * stored record, the vault's chunk count and the expiry-adjusted state.
 */
package app.renbero.file

import app.renbero.shared.file.TransferFailure
import app.renbero.shared.file.TransferLifecycle
import app.renbero.shared.media.MediaKind

data class IncomingTransferSummary(
    val fileId: String,
    val peerHex: String,
    val displayName: String,
    val byteCount: Long,
    val storedChunks: Int,
    val chunkCount: Int,
    val detectedMime: String,
    val mediaKind: MediaKind?,
    val durationMs: Long,
    val waveformPeaks: ByteArray,
    val contentSha256Hex: String,
    val createdAtMs: Long,
    val logicalFileIdHex: String?,
    val lifecycle: TransferLifecycle,
    val failure: TransferFailure,
    val updatedAtMs: Long,
) {
    /**
     * Any state past WAITING_ACCEPT counts as accepted, including FAILED, CANCELLED and EXPIRED.
     */
    val accepted: Boolean get() = lifecycle != TransferLifecycle.WAITING_ACCEPT
    val completed: Boolean get() = lifecycle == TransferLifecycle.COMPLETED
}
