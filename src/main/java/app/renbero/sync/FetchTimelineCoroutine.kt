package app.renbero.sync

/**
 * Builds a [RemoteEventApplier] from the current state of [repository].
 */
internal class FetchTimelineCoroutine(private val repository: AccountSyncSession) {
    /**
     * Reads the server time, derives the timeline key for it and collects the
     * active ids before creating the applier.
     */
    internal suspend fun fetch(): RemoteEventApplier {
        // The server time is read once and reused, so the applier's serverTime and the time used
        // to derive scopeKeys always match.
        val serverTime = repository.engine.fetchServerTime()
        val scopeKeys = repository.deriveTimelineKey(serverTime)
        // Active ids are fetched after the key is derived, as the last engine call before
        // construction.
        return RemoteEventApplier(
            repository.accountId,
            serverTime,
            scopeKeys,
            repository.engine.fetchActiveIds(),
            repository.relayClient,
            repository.eventStore,
            repository.syncEnabled
        )
    }

}
