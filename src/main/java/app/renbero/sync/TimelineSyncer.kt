/*
 * Builds signed timeline events from the local call history and action list and uploads them for
 * one account, keeping a resumable sync state between runs. syncTimeline takes the server time as
 * the epoch and checks the enable flag, the scope key and device membership. It then loads the
 * stored state, raises its counters from the optional checkpoint store, turns planned items into
 * pending events and saves before uploading. drainPendingMessages sends pending events in batches
 * and moves accepted ones into the published map, saving after each round so an interrupted upload
 * resumes from disk. saveState and the parser inside syncTimeline share one '|'-separated line
 * format and must change together.
 */
package app.renbero.sync

import app.renbero.account.TimelineSyncStatus
import app.renbero.calls.CallHistoryStore
import app.renbero.files.FileAssembler

/**
 * A null result from vault is reported as PASSWORD_NEEDED; checkpointStore, when present, holds
 * the counters apart from the main state text.
 */
class TimelineSyncer(
    private val accountId: String,
    private val deviceSigningPublicKey: ByteArray,
    private val transport: RemoteClient,
    private val stateStore: AccountSyncStore,
    private val journal: FileAssembler,
    private val actions: CallHistoryStore,
    private val vault: (Long) -> ByteArray?,
    private val keyProvider: (ByteArray) -> ByteArray,
    private val syncEnabled: Boolean,
    private val checkpointStore: AccountSyncStore?,
    private val remoteMessageCount: Int
) {
    private val epochClock: () -> Long = System::currentTimeMillis
    /**
     * Every created or re-signed event gets a fresh 16-byte random nonce from here.
     */
    private val nonceSupplier: () -> ByteArray = {
        ByteArray(16).also { bytes -> java.security.SecureRandom().nextBytes(bytes) }
    }
    /**
     * Compared against the server's active ids to decide whether this device is still linked to
     * the account.
     */
    private val deviceId = VaultSyncCodec.encodeBase64Url(deviceSigningPublicKey)

    // The state is stored as '|'-separated lines: a header, then published entries and pending events.
    private fun saveState(state: TimelineSyncEngineState) {
        val lines = ArrayList<String>()
        // Header fields follow a leading empty field: account id, epoch, next author sequence,
        // last hybrid time, exactly the five fields the parser in syncTimeline expects.
        lines += listOf(
            "",
            stateStore.accountId,
            state.epoch,
            state.nextAuthorSequence,
            state.lastHybridTime
        ).joinToString("|")
        // Published lines have exactly 3 fields and are written in map order, which the eviction
        // in drainPendingMessages depends on.
        state.published.forEach { (key, value) ->
            lines += listOf("", key, value).joinToString("|")
        }
        // Pending lines have 13 fields whose order is the index order the parser validates, e.g.
        // operation at index 10 and payload at 12.
        state.pending.forEach { event ->
            lines += listOf(
                "",
                event.eventId,
                event.epoch,
                event.authorSequence,
                event.cipherHash,
                event.ciphertext,
                event.signature,
                event.createdAt,
                event.key,
                event.itemSignature,
                event.operation,
                event.objectId,
                event.payload
            ).joinToString("|")
        }
        stateStore.store.write(lines.joinToString("\n"))
        // Counters also go to the checkpoint store so a later run can take the larger value even
        // when the main state is discarded.
        checkpointStore?.writeCounters(
            AccountSyncCounters(state.nextAuthorSequence, state.lastHybridTime)
        )
    }

    // Uploads pending events in up to 4 rounds of 64; on a client error all pending events are signed again.
    @Throws(SyncStatusException::class)
    private suspend fun drainPendingMessages(
        initial: TimelineSyncEngineState,
        scopeKey: ByteArray
    ): Pair<TimelineSyncEngineState, Int> {
        var state = initial
        var rounds = 0
        var processed = 0
        // At most 4 rounds of 64 events, so one call uploads at most 256; e.g. 100 pending, all
        // accepted, take two rounds of 64 and 36.
        while (state.pending.isNotEmpty() && rounds < 4) {
            rounds += 1
            val batch = state.pending.take(64)
            val results = try {
                transport.submitEvents(batch)
            } catch (e: ClientException) {
                // A ClientException re-signs every pending event, not only the batch, from its
                // stored key, signature, operation, object id and payload with a new nonce and the
                // current time. Events whose object id does not decode to 16 bytes or whose
                // payload does not decode are dropped. The rebuilt state is saved and the loop
                // retries, using up one of the 4 rounds.
                val now = epochClock()
                var rebuilt =
                    state.copy(pending = emptyList())
                state.pending.forEach { pending ->
                    VaultSyncCodec.decodeBase64Url(pending.objectId)?.takeIf { it.size == 16 }?.let { id ->
                        VaultSyncCodec.decodeBase64Url(pending.payload)?.let { value ->
                            rebuilt = TimelineSync.createEvent(
                                accountId, scopeKey, deviceSigningPublicKey, rebuilt,
                                TimelineSyncItem(
                                    pending.key, pending.itemSignature, pending.operation,
                                    id, value
                                ), nonceSupplier(), now, keyProvider
                            ).state
                        }
                    }
                }
                saveState(rebuilt)
                state = rebuilt
                continue
            }
            val beforeCount = state.pending.size
            val nextPublished =
                state.published.toMutableMap()
            // Only events reported as stored or duplicate count as done; any other or missing
            // result keeps the event pending.
            val remaining = state.pending.filter { pending ->
                val result = results[pending.eventId]
                if (
                    result == "stored" || result == "duplicate"
                ) {
                    // Removing before re-inserting moves the key to the end of the insertion
                    // order, so a just-published key is the last to be evicted.
                    nextPublished.remove(pending.key)
                    nextPublished[pending.key] = pending.itemSignature
                    false
                } else true
            }
            // Caps the published map at 4096 entries, the same limit the parser accepts, evicting
            // the oldest-inserted keys first.
            while (nextPublished.size > 4096) {
                nextPublished.keys.firstOrNull()?.let(nextPublished::remove) ?: break
            }
            state = state.copy(published = nextPublished, pending = remaining)
            // processed accumulates accepted events across all rounds.
            processed += beforeCount - state.pending.size
            saveState(state)
            // A round that accepts nothing would repeat on the next pass, so the loop stops.
            if (state.pending.size == beforeCount) break
        }
        return state to processed
    }


    @Throws(SyncStatusException::class)
    suspend fun syncTimeline(): TimelineSyncOutcome {
        // The server time serves as the storage epoch and as the vault argument, so a new epoch
        // changes the key lookup and resets published and pending state below.
        val epoch = transport.fetchServerTime()
        // The disabled path returns zero counts before the key or device checks.
        if (!syncEnabled) {
            return TimelineSyncOutcome(
                TimelineSyncStatus.DISABLED,
                epoch,
                0,
                0,
                0,
                remoteMessageCount,
                "Синхронизация истории сообщений выключена."
            )
        }
        val scopeKey = vault(epoch)
            ?: return TimelineSyncOutcome(
                TimelineSyncStatus.PASSWORD_NEEDED,
                epoch,
                0,
                0,
                0,
                remoteMessageCount,
                "Подтвердите пароль аккаунта, чтобы продолжить синхронизацию."
            )
        val activeIds = transport.fetchActiveIds()
        if (!activeIds.contains(deviceId)) {
            return TimelineSyncOutcome(
                TimelineSyncStatus.FAILED,
                epoch,
                0,
                0,
                0,
                remoteMessageCount,
                "Это устройство не привязано к аккаунту."
            )
        }
        var state = run {
            val stored = stateStore.store.read()
            // Any header or line that fails validation makes the whole stored state null, which
            // below becomes a fresh state with author sequence 1 and hybrid time 0.
            val parsed = if (stored.isBlank()) null else {
                val lines = stored.lines()
                val header = lines.first().split('|')
                if (
                    header.size == 5 && header[0] == "" && header[1] == stateStore.accountId &&
                    header[2].toLongOrNull()?.takeIf { it >= 1L } != null &&
                    header[3].toLongOrNull()?.takeIf { it >= 1L } != null &&
                    header[4].toLongOrNull()?.takeIf { it >= 0L } != null
                ) {
                    val published = LinkedHashMap<String,String>()
                    val pending = ArrayList<TimelineSyncPendingEvent>()
                    var valid = true
                    lines.drop(1).filter(String::isNotEmpty).forEach { line ->
                        val parts = line.split('|')
                        when {
                            // A published line needs a prefixed hex key and a non-empty value.
                            parts.size == 3 && parts[0] == "" &&
                                AccountUtils.isPrefixedHexKey(parts[1]) && parts[2].isNotEmpty() ->
                                published[parts[1]] = parts[2]
                            // A pending line must carry the header's epoch, an author sequence of
                            // at least 1, a non-negative creation time, operation 1 or 2, a
                            // prefixed hex key, a non-empty item signature and decodable base64url
                            // in fields 1, 4, 5, 6, 11 and 12.
                            parts.size == 13 && parts[0] == "" &&
                                parts[2].toLongOrNull() == header[2].toLongOrNull() &&
                                parts[3].toLongOrNull()?.takeIf { it >= 1L } != null &&
                                parts[7].toLongOrNull()?.takeIf { it >= 0L } != null &&
                                parts[10].toIntOrNull()?.let { it == 1 || it == 2 } == true &&
                                AccountUtils.isPrefixedHexKey(parts[8]) &&
                                parts[9].isNotEmpty() &&
                                listOf(1, 4, 5, 6, 11, 12).all { VaultSyncCodec.decodeBase64Url(parts[it]) != null } ->
                                {
                                pending += TimelineSyncPendingEvent(
                                    parts[1], parts[2].toLong(), parts[3].toLong(),
                                    parts[4], parts[5], parts[6], parts[7].toLong(),
                                    parts[8], parts[9], parts[10].toInt(),
                                    parts[11], parts[12]
                                )
                            }
                            else -> {
                                valid = false
                                return@forEach
                            }
                        }
                    }
                    // More than 4096 published or 200 pending entries also discards the stored
                    // state.
                    if (valid && published.size <= 4096 && pending.size <= 200) {
                        TimelineSyncEngineState(
                            header[2].toLong(), header[3].toLong(), header[4].toLong(),
                            published, pending
                        )
                    } else null
                } else null
            }
            require(epoch >= 1L) { "invalid storage epoch" }
            when {
                parsed == null -> TimelineSyncEngineState(
                    epoch, 1L,
                    0L,
                    emptyMap<String, String>(),
                    emptyList<TimelineSyncPendingEvent>()
                )
                // A changed epoch drops published and pending entries but carries the counters
                // forward so author sequences continue instead of restarting at 1.
                parsed.epoch != epoch -> TimelineSyncEngineState(
                    epoch,
                    parsed.nextAuthorSequence,
                    parsed.lastHybridTime,
                    emptyMap<String, String>(),
                    emptyList<TimelineSyncPendingEvent>()
                )
                else -> parsed
            }
        }
        // Takes the larger of each counter, e.g. a state sequence of 5 and a checkpoint sequence
        // of 9 gives 9.
        checkpointStore?.readCounters()?.let { checkpoint ->
            state = state.copy(
                nextAuthorSequence = maxOf(
                    state.nextAuthorSequence,
                    checkpoint.nextAuthorSequence
                ), lastHybridTime = maxOf(
                        state.lastHybridTime, checkpoint.lastHybridTime
                    )
            )
        }
        val now = epochClock()
        // Loaded once and reused by both planning passes so the before and after totals come from
        // the same input.
        val callHistory = journal.loadEntries()
        val notes = actions.loadActions()
        // Each planned item becomes an event built against the state returned for the previous
        // item.
        TimelineSync.planSync(callHistory, notes, state, now).items.forEach { item ->
            state = TimelineSync.createEvent(
                accountId, scopeKey, deviceSigningPublicKey, state, item, nonceSupplier(),
                now, keyProvider
            ).state
        }
        // Saving before any upload keeps the new events on disk if the upload fails.
        saveState(state)
        var remaining = 0
        if (state.pending.isNotEmpty()) {
            // remaining receives the number of events the drain reported as accepted.
            drainPendingMessages(state, scopeKey).also { state = it.first }.second.also { remaining = it }
        }
        // Planning again with pending cleared measures progress against the updated published map
        // alone.
        val after = TimelineSync.planSync(
            callHistory,
            notes,
            state.copy(pending = emptyList()),
            now
        )
        // Synced requires no pending events left and every planned item counted as uploaded.
        val synced = state.pending.isEmpty() && after.uploaded >= after.total
        val status = if (synced) TimelineSyncStatus.SYNCED else TimelineSyncStatus.PARTIAL
        val message = buildString {
            append(if (synced)
                "История сообщений синхронизирована. Загружено ${after.uploaded} / ${after.total}."
            else
                "Загружено ${after.uploaded} / ${after.total}. Остальное отправится при следующей синхронизации.")
            // The remote count is mentioned only when positive.
            if (remoteMessageCount > 0)
                append(" Получено сообщений с других устройств: $remoteMessageCount.")
        }
        return TimelineSyncOutcome(
                status, epoch,
                after.uploaded, after.total,
                remaining, remoteMessageCount,
                message
            )
    }

}
