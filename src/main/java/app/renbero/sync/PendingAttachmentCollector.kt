/*
 * Downloads at most eight remote entries whose hex file id is not yet a key of the published map,
 * returning one outcome per download in the same order.
 */
package app.renbero.sync

import downloads.AppDependencies

internal suspend fun collectPendingAttachments(context: AttachmentSyncSession): List<AttachmentDownloadOutcome> {
    val state = context.uploader.readState() ?: return emptyList()
    return AppDependencies(context.accountId, context.syncRunner, KeyHolder(context), context.storage,
        context.policy, context.network
    ).run {
        val pending = state.remote.values
            .filter { VaultSyncCodec.toHex(it.fileId) !in state.published }
        pending.take(8).map { download(it) }
    }
}
