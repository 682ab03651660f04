/*
 * Runs one attachment sync through AttachmentSyncEngine, pairing the device first only when the
 * policy is enabled and allows the current network. Any failure other than cancellation becomes a
 * FAILED outcome instead of propagating.
 */
package app.renbero.sync

import app.renbero.account.AttachmentSyncStatus
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun runAttachmentSyncTask(context: AttachmentSyncSession, limit: Int): AttachmentSyncOutcome =
    try {
        // When pairing is skipped, the engine still runs with the same policy and network.
        if (context.policy.enabled && context.policy.allowsNetwork(context.network)) {
            context.client.pairDevice(context.accountId)
        }
        AttachmentSyncEngine(
            accountId = context.accountId,
            deviceSigningPublicKey = context.identityKeys.signingPublicKey(),
            transport = context.syncRunner,
            stateStore = context.uploader,
            recordStore = context.store,
            filesKey = KeyHolder(context),
            callsKey = KeyHolder(context),
            initialCipher = context.identityKeys::signWithIdentity,
            policy = context.policy,
            network = context.network,
            numberAllocator = context.downloader,
            receivedFiles = limit
        ).syncFiles()
    } catch (cause: CancellationException) {
        // Rethrown so that coroutine cancellation is not reported as a failed sync.
        throw cause
    } catch (cause: Exception) {
        // A missing or blank message falls back to a fixed text, and longer messages are cut to
        // 180 characters.
        val message = cause.message?.takeIf { !it.isBlank() }?.take(180)
            ?: "Не удалось синхронизировать файлы и медиа."
        // Counts the published entries in the saved state, or 0 when no state exists.
        val total = context.uploader.readState()?.published?.size ?: 0
        AttachmentSyncOutcome(
            AttachmentSyncStatus.FAILED,
            0L,
            total,
            0L,
            1073741824L,
            0,
            0,
            0,
            limit,
            message
        )
    }
