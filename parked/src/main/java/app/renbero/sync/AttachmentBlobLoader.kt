package app.renbero.sync

/**
 * Builds the history filter; server time is fetched first because the files key is derived from
 * that same value.
 */
internal suspend fun loadAttachmentBlob(context: AttachmentSyncSession, limits: RemoteEventApplier): HistorySyncFilter {
    val serverTime = context.syncRunner.fetchServerTime()
    return HistorySyncFilter(
        accountId = context.accountId,
        serverTime = serverTime,
        filesKey = AttachmentSyncSession.deriveFilesKey(context, serverTime),
        activeDeviceIds = context.syncRunner.fetchActiveIds(),
        filesSyncEnabled = context.policy.enabled,
        applier = limits,
        onApplied = context::remember
    )
}
