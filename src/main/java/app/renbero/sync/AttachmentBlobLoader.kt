/*
 * Builds a HistorySyncFilter from the session's account, policy flag, limits and remember
 * callback, plus values fetched from the sync runner.
 */
package app.renbero.sync

internal suspend fun loadAttachmentBlob(context: AttachmentSyncSession, limits: RemoteEventApplier?): HistorySyncFilter {
    // Fetched first because the files key is derived from this server time.
    val serverTime = context.syncRunner.fetchServerTime()
    return HistorySyncFilter(
        context.accountId,
        serverTime,
        AttachmentSyncSession.deriveFilesKey(context, serverTime),
        context.syncRunner.fetchActiveIds(),
        context.policy.enabled,
        limits,
        context::remember
    )
}
