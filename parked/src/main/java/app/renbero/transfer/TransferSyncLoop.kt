/*
 * Runs a once-per-second maintenance loop until cancelled: each distinct stored transfer id gets
 * chunks resent and completions acknowledged, then state flows are force-emitted when pending or
 * still active.
 */
package app.renbero.transfer

import app.renbero.shared.file.TransferLifecycle
import kotlin.uuid.ExperimentalUuidApi
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@OptIn(ExperimentalUuidApi::class)
internal suspend fun FileTransferService.transferSyncLoop() {
    while (currentCoroutineContext().isActive) {
        // The delay comes before the first pass, so nothing is resent at the moment the loop
        // starts.
        delay(1000L)
        // Re-send chunks and acknowledgements for each stored transfer.
        transferStore.allTransfers()
            .asSequence()
            .map { it.transferId }
            .distinct()
            .forEach { transferId ->
                sendChunksToPeer(transferId)
                acknowledgeCompleted(transferId)
            }
        // Pending flags force an emission even when no transfer is active.
        if (transferEmitPending.get()) emitTransferStateNow(force = true)
        if (meshEmitPending.get()) emitMeshState(force = true)
        // Re-emit while any transfer is still transferring or verifying.
        if (transferStateFlow.value.any {
                it.lifecycleState == TransferLifecycle.TRANSFERRING ||
                    it.lifecycleState == TransferLifecycle.VERIFYING
            }
        )
            // Re-emitting each second keeps progress flowing while work is ongoing.
            emitTransferStateNow(force = true)
        if (meshStateFlow.value.any {
                it.state == TransferLifecycle.TRANSFERRING ||
                    it.state == TransferLifecycle.VERIFYING
            }
        )
            emitMeshState(force = true)
    }
}
