/*
 * Deletes every blob id found in the saved state's remote keys or published values, and returns
 * how many deletes succeeded.
 */
package app.renbero.sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun pruneBlobs(context: AttachmentSyncSession): Int {
    var state = context.uploader.readState() ?: return 0
    val obsolete = (state.remote.keys + state.published.values).distinct()
    // Returns before pairing when there is nothing to delete.
    if (obsolete.isEmpty()) return 0
    context.client.pairDevice(context.accountId)
    var removed = 0
    for (blobId in obsolete) {
        val client = context.syncRunner.client
        if (withContext(Dispatchers.IO) { client.deleteBlob(blobId) }) {
            removed++
            state = state.copy(
                uploads = state.uploads.filterValues { it.blobId != blobId },
                published = state.published.filterValues { it != blobId },
                remote = state.remote - blobId
            )
            // The state is written after each successful delete, so blobs already removed stay out
            // of it if a later delete fails.
            context.uploader.writeState(state)
        }
    }
    return removed
}
