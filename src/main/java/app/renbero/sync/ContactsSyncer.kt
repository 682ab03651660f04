/*
 * Runs one contacts sync round for an account, in order: it derives a contacts scope key from the
 * account sync key and checks that this device is active. It then loads the persisted engine
 * state, pages through remote events, and verifies each event's hash, signature and decrypted
 * fields before recording it as known. Next it replays all pending and known events into a
 * key-value map, merges the contact records with locally stored contacts and trusted peers, and
 * queues republish events. Finally it submits pending events and commits the cursor. Every phase
 * works on an immutable ContactsSyncEngineState copy, and applyState persists it between phases.
 * Helpers that return a new state must have their result assigned back by the caller.
 */
package app.renbero.sync

import app.account.crypto.AccountContextInfo
import app.account.crypto.AccountCrypto
import app.renbero.account.ContactsSyncStatus
import app.renbero.crypto.Ed25519Keys
import app.renbero.protocol.toHex
import app.renbero.shared.sync.VaultSyncScope
import app.vault.wire.VaultCodec
import app.vault.wire.VaultSyncEvent
import contacts.CallHistoryStore
import contacts.SyncEventIndex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Синхронизация контактов через общий vault sync. */
class ContactsSyncer(
    private val accountId: String,
    private val deviceSigningPublicKey: ByteArray,
    private val syncClient: RemoteClient,
    private val stateStore: AccountSyncStore,
    private val contacts: CallHistoryStore,
    /** Контекст аккаунта с ключами синхронизации. */
    private val accountSession: ContactsSyncContext,
    /** Передаётся при создании событий синхронизации. */
    private val keyResolver: (ByteArray) -> ByteArray,
    /** Фильтр удалённых событий, если он задан. */
    private val eventFilter: RemoteEventPredicate?,
    /** Внешнее хранение общих sync-счётчиков. */
    private val stateListener: AccountSyncStore? = null,
) {
    /** Источник текущего времени для новых событий. */
    private val epochProvider: () -> Long = { System.currentTimeMillis() }

    /** Генератор nonce для новых событий. */
    private val syncKeyProvider: () -> ByteArray = AccountCrypto::randomNonce

    /** Идентификатор этого устройства: base64url ключа подписи. */
    private val deviceId: String = VaultSyncCodec.encodeBase64Url(deviceSigningPublicKey)

    /** Persists the state and, if configured, the shared counters. */
    private fun applyState(state: ContactsSyncEngineState) {
        // The full state goes to the timeline store. The two counters are also written to the
        // optional shared store, and syncContacts later folds them back in with maxOf.
        stateStore.writeTimelineState(state)
        stateListener?.writeCounters(AccountSyncCounters(state.nextAuthorSequence, state.lastHybridTime))
    }

    /**
     * Отправляет pending-события пакетами (не более 4 проходов). Событие с ответом `stored` или `duplicate`
     * считается доставленным и переходит в список известных событий. Сохраняет и возвращает состояние
     * и число событий, удалённых из очереди.
     */
    private suspend fun syncPendingMutations(
        start: ContactsSyncEngineState,
        scopeKey: ByteArray,
    ): Pair<ContactsSyncEngineState, Int> {
        var state = start
        var delivered = 0
        var rounds = 0
        // The loop runs at most 4 passes. It stops earlier when the queue empties or when a pass
        // removes nothing.
        while (state.pending.isNotEmpty() && rounds < 4) {
            rounds++
            val pending = state.pending
            // Only the first 64 entries are submitted. Remaining is still computed over the whole
            // queue, and entries outside the batch have no receipt, so they stay pending. For
            // example, with 100 pending entries and all 64 stored, 36 remain and delivered grows
            // by 64.
            val batch = pending.take(64)
            val receipts = try {
                syncClient.submitEvents(batch)
            } catch (e: ClientException) {
                // Ошибка транспорта: пересоздаём pending-события перед повтором.
                state = rebuildPending(state, scopeKey)
                // The failed pass still counts toward the 4-round limit. Four transport failures
                // in a row therefore end the loop with rebuilt events still queued.
                continue
            }
            // inFlight is the size of the whole queue, not the batch, so inFlight minus remaining
            // is exactly the number of entries removed in this pass.
            val inFlight = pending.size
            var known = state.knownEvents
            val remaining = pending.filterNot { entry ->
                val receipt = receipts[entry.eventId]
                val proven = receipt == "stored" || receipt == "duplicate"
                // Known events are deduplicated and capped at 512, keeping the newest tail. Adding
                // a 513th entry drops the oldest one.
                if (proven && entry.encodedEvent !in known) {
                    known = (known + entry.encodedEvent)
                        .let { if (it.size > 512) it.takeLast(512) else it }
                }
                proven
            }
            state = state.copy(pending = remaining, knownEvents = known)
            delivered += inFlight - remaining.size
            // Persist after every acknowledged pass.
            applyState(state)
            // Нет прогресса — прекращаем попытки.
            if (remaining.size == inFlight) break
        }
        return state to delivered
    }

    /**
     * Пересоздаёт каждое pending-событие с той же мутацией, текущим временем и свежим nonce.
     */
    private fun rebuildPending(
        state: ContactsSyncEngineState,
        scopeKey: ByteArray,
    ): ContactsSyncEngineState {
        // All rebuilt events share this one timestamp.
        val now = epochProvider()
        // The pending list is cleared but the counters are kept. Each createEvent call receives
        // the state returned by the previous call, in the original pending order.
        var rebuilt = state.copy(pending = emptyList())
        state.pending.forEach { item ->
            val event = VaultSyncCodec.decodeBase64Url(item.encodedEvent)?.let(VaultCodec::parseEvent)
                ?: error("corrupt pending sync event")
            val mutation = VaultCodec.parseMetadata(
                event.payload,
                event.operation == 2,
            ) ?: error("corrupt pending sync mutation")
            rebuilt = VaultSyncCodec.createEvent(
                accountId,
                scopeKey,
                deviceSigningPublicKey,
                rebuilt,
                mutation,
                syncKeyProvider(),
                now,
                keyResolver,
            ).state
        }
        applyState(rebuilt)
        return rebuilt
    }

    /**
     * Fetches, validates and merges remote events, merges contacts, republishes local changes,
     * submits pending events and commits the applied cursor. Returns the user-facing outcome.
     */
    suspend fun syncContacts(): ContactsSyncOutcome {
        // Server time is used as the storage epoch, as the time for the key lookup, and as the
        // time reported in every outcome.
        val now0 = syncClient.fetchServerTime()
        // Без ключа синхронизации аккаунта нужен пароль.
        val session = accountSession
        // A null key ends the round with PASSWORD_NEEDED before any network work beyond the time
        // fetch.
        val accountKey24 = session.identityKeys.accountSyncKey(session.accountId, now0)
        val scopeKey = if (accountKey24 == null) {
            null
        } else {
            try {
                AccountCrypto.deriveVaultScopeKey(
                    "contacts",
                    accountKey24,
                )
            } finally {
                // The raw account key bytes are zeroed even if derivation throws. Only the derived
                // scope key is used afterwards.
                accountKey24.fill(0)
            }
        }
        if (scopeKey == null) {
            return ContactsSyncOutcome(
                ContactsSyncStatus.PASSWORD_NEEDED,
                now0,
                0,
                0,
                0,
                0,
                "Подтвердите пароль аккаунта, чтобы продолжить синхронизацию.",
            )
        }
        // Устройство должно быть среди активных устройств аккаунта.
        val activeDeviceKeys = syncClient.fetchActiveIds()
        // deviceId is the base64url signing key. The same active list later decides which remote
        // authors are verified at all.
        if (deviceId !in activeDeviceKeys) {
            return ContactsSyncOutcome(
                ContactsSyncStatus.FAILED,
                now0,
                0,
                0,
                0,
                0,
                "Это устройство не привязано к аккаунту.",
            )
        }

        val stored = stateStore.readTimelineState()
        require(now0 >= 1L) { "invalid storage epoch" }
        // There are three cases. With no stored state, a fresh state starts with author sequence
        // 1. If the stored epoch differs from now0, the sequence and hybrid time are kept but the
        // cursors, known list and pending queue are reset; for example, stored epoch 100 with now0
        // 200 restarts from cursor 0 with no pending events. If the epoch matches, the stored
        // state is reused.
        var state = when {
            stored == null -> ContactsSyncEngineState(now0, 1L, 0L, 0L, 0L, emptyList<String>(), emptyList<ContactsSyncPendingEvent>())
            stored.epoch != now0 -> ContactsSyncEngineState(
                now0, stored.nextAuthorSequence, stored.lastHybridTime, 0L, 0L, emptyList<String>(), emptyList<ContactsSyncPendingEvent>(),
            )
            else -> stored
        }

        // Taking the maximum of both stores keeps the author sequence and hybrid time from moving
        // backwards when the external store is ahead.
        stateListener?.readCounters()?.let { persisted ->
            state = state.copy(
                nextAuthorSequence = maxOf(state.nextAuthorSequence, persisted.nextAuthorSequence),
                lastHybridTime = maxOf(state.lastHybridTime, persisted.lastHybridTime),
            )
        }

        // This local cursor only drives the fetch requests. state.appliedCursor records how far
        // events were actually processed and is what gets persisted and committed.
        var appliedCursor = state.appliedCursor
        var firstDeferredCursor: Long? = null
        var received = 0
        var applied = 0
        var pass = 0
        // pass counts fetch requests across both loops, limiting a round to 16 pages.
        fetchLoop@ while (true) {
            if (pass >= 16) break
            pass++
            var page = syncClient.fetchEvents(appliedCursor, 262144)
            while (true) {
                val passSchemaVersion = VaultSyncCodec.SCHEMA_VERSION
                val passState = state
                // Decrypted events must carry this vault id, which is derived from the account on
                // each page.
                val vaultId = VaultSyncCodec.deriveVaultKey(accountId)
                // Индекс защищает локально сохранённые события от замены сервером.
                val accepted = SyncEventIndex()
                (passState.pending.map(ContactsSyncPendingEvent::encodedEvent) + passState.knownEvents)
                    .forEach { encodedEvent ->
                        val event = VaultSyncCodec.decodeBase64Url(encodedEvent)
                            ?.let(VaultCodec::parseEvent) ?: return@forEach
                        accepted.index(event, encodedEvent)
                    }
                // Sorting by server cursor keeps the cursor advancing in order, and makes the
                // deferred cursor the lowest one that matched.
                val pageEvents = page.events.sortedWith(compareBy { it.serverCursor })
                var passAuthorSequence = passState.nextAuthorSequence
                var passLastHybridTime = passState.lastHybridTime
                var passKnownEvents = passState.knownEvents
                var passAppliedCursor = passState.appliedCursor
                var passDeferredCursor: Long? = null
                var passApplied = 0
                var passDispatched = 0
                pageEvents.forEach { remote ->
                if (remote.authorDeviceKey == deviceId && remote.authorSequence >= passAuthorSequence) {
                    passAuthorSequence = remote.authorSequence + 1L
                }
                // Событие текущей эпохи вне metadata-области: его принимает фильтр, иначе курсор
                // останавливается на первом таком событии.
                val eventEpoch = passState.epoch
                // Current-epoch events whose scope is not 2 are never decrypted here. If the scope
                // equals SCHEMA_VERSION, a matching filter counts the event as dispatched;
                // otherwise the first such cursor becomes the deferral. Events with other scopes
                // are only stepped over.
                val recognizedByFutureWriter =
                    remote.scope != 2 && remote.epoch == eventEpoch
                val eventId = remote.eventId
                if (recognizedByFutureWriter) {
                    if (remote.scope == passSchemaVersion && eventFilter?.matches(remote) == true) {
                        passDispatched++
                    } else if (remote.scope == passSchemaVersion && passDeferredCursor == null) {
                        passDeferredCursor = remote.serverCursor
                    }
                    // Once a deferral is set, the cursor stops moving for the rest of the round.
                    // The deferred event and everything after it are therefore fetched again next
                    // time.
                    if (passDeferredCursor == null && remote.serverCursor > passAppliedCursor) {
                        passAppliedCursor = remote.serverCursor
                    }
                    return@forEach
                }
                    // Verification runs only for scope 2 events in the current epoch from an
                    // active device. Anything else yields null and is handled as rejected.
                    val event = remote.takeIf {
                        remote.scope == 2 &&
                            remote.epoch == eventEpoch &&
                            remote.authorDeviceKey in activeDeviceKeys
                    }?.let {
                        val verifyKey = VaultSyncCodec.decodeBase64Url(remote.authorDeviceKey)
                            ?.takeIf { it.size == 32 } ?: return@let null
                        val signature = VaultSyncCodec.decodeBase64Url(remote.signature) ?: return@let null
                        val ciphertext = VaultSyncCodec.decodeBase64Url(remote.ciphertext) ?: return@let null
                        // The signature covers cipherHash rather than the ciphertext. Requiring
                        // that the hash equals the SHA-256 of the ciphertext is what ties the
                        // ciphertext to the signature.
                        if (VaultSyncCodec.encodeBase64Url(VaultSyncCodec.sha256(ciphertext)) != remote.cipherHash)
                            return@let null
                        // If building the signed payload fails, the event is rejected instead of
                        // the exception propagating.
                        val signingPayload = runCatching {
                            AccountContextInfo.buildSyncEventInfo(
                                remote.scope,
                                remote.epoch,
                                remote.authorSequence,
                                remote.createdAt,
                                accountId,
                                remote.authorDeviceKey,
                                eventId,
                                remote.cipherHash,
                            )
                        }.getOrNull() ?: return@let null
                        if (!Ed25519Keys.verify(verifyKey, signingPayload, signature)) return@let null
                        // Decryption is keyed by the contacts scope key together with account,
                        // scope, epoch and event id. Any exception becomes a rejection.
                        runCatching {
                            AccountCrypto.decryptEvent(
                                scopeKey,
                                ciphertext,
                                accountId,
                                remote.scope,
                                remote.epoch,
                                eventId,
                            )
                        }.getOrNull()
                            ?.let(VaultCodec::parseEvent)
                            ?.takeIf {
                                // The decrypted inner event must agree with the outer envelope on
                                // scope, vault, epoch, id, author key and sequence. It must also
                                // be operation 1 or 2 with parsable metadata, or it is dropped.
                                it.scope == VaultSyncScope.METADATA &&
                                    it.vaultId.contentEquals(vaultId) &&
                                    it.epoch == remote.epoch &&
                                    VaultSyncCodec.encodeBase64Url(it.eventId) == eventId &&
                                    it.authorDeviceId.contentEquals(verifyKey) &&
                                    it.authorSequence == remote.authorSequence &&
                                    (it.operation == 1 || it.operation == 2) &&
                                    VaultCodec.parseMetadata(it.payload, it.operation == 2) != null
                            }
                    }
                    // The canonical re-encoding, not the server's bytes, is the string indexed and
                    // stored as known.
                    val envelope = event?.let(VaultCodec::encodeEvent)
                    val encodedEvent = envelope?.let(VaultSyncCodec::encodeBase64Url)
                    // Rejected events still advance the cursor unless a deferral is pending. The same logical
                    // event carrying different bytes is never indexed or recorded as known.
                    if (
                        event == null || encodedEvent == null ||
                        accepted.primary[VaultSyncCodec.encodeBase64Url(event.eventId)]?.let { it != encodedEvent } == true ||
                        accepted.secondary[SyncEventIndex.secondaryKey(event)]?.let { it != encodedEvent } == true
                    ) {
                        if (passDeferredCursor == null && remote.serverCursor > passAppliedCursor) {
                            passAppliedCursor = remote.serverCursor
                        }
                        return@forEach
                    }
                    // Indexing here means a later event on the same page with the same id or
                    // secondary key but different bytes is rejected.
                    accepted.index(event, encodedEvent)
                    // Hybrid time is read as unsigned and capped. A value of 2^63 plus 5 becomes
                    // Long.MAX_VALUE instead of turning negative.
                    passLastHybridTime = maxOf(
                        passLastHybridTime,
                        event.hybridTime.toULong().coerceAtMost(Long.MAX_VALUE.toULong()).toLong(),
                    )
                    if (encodedEvent !in passKnownEvents) {
                        passKnownEvents = (passKnownEvents + encodedEvent)
                            .let { if (it.size > 512) it.takeLast(512) else it }
                    }
                    passApplied++
                    if (passDeferredCursor == null && remote.serverCursor > passAppliedCursor) {
                        passAppliedCursor = remote.serverCursor
                    }
                }
                // The pending queue is carried over unchanged from passState. Only the counters,
                // the known list and the applied cursor change.
                state = passState.copy(
                    nextAuthorSequence = passAuthorSequence,
                    lastHybridTime = passLastHybridTime,
                    knownEvents = passKnownEvents,
                    appliedCursor = passAppliedCursor,
                )
                received += passApplied
                applied += passDispatched
                // Запоминается первый отложенный курсор.
                if (firstDeferredCursor == null) {
                    firstDeferredCursor = passDeferredCursor
                }

                val nextCursor = page.nextCursor
                // Paging stops on an empty page or a cursor that does not advance. Reaching
                // latestCursor also stops it, after taking nextCursor.
                if (page.events.isEmpty() || nextCursor <= appliedCursor) {
                    break@fetchLoop
                }
                if (nextCursor >= page.latestCursor) {
                    appliedCursor = nextCursor
                    break@fetchLoop
                }
                // Догружаем следующую страницу, пока не достигнут последний курсор сервера.
                appliedCursor = nextCursor
                // Follow-up pages count against the same 16-fetch limit.
                if (pass >= 16) break@fetchLoop
                pass++
                page = syncClient.fetchEvents(appliedCursor, 262144)
            }
        }

        // One persist covers both merged remote events and the forward cursor.
        applyState(state)

        val seenEvents = HashSet<String>()
        // seenEvents drops repeated strings, so an event that is both pending and known is parsed
        // once.
        val pendingMutations = (state.pending.map(ContactsSyncPendingEvent::encodedEvent) + state.knownEvents)
            .mapNotNullTo(mutableListOf()) { encoded ->
                encoded.takeIf(seenEvents::add)?.let(VaultSyncCodec::decodeBase64Url)
                    ?.let(VaultCodec::parseEvent)
            }
        // The replay needs one vault and epoch, taken from the first event, and only SETTINGS or
        // METADATA scopes. Duplicate ids must have identical bytes, and each author and sequence
        // pair must be unique. Any violation throws after the fetched state was already persisted.
        val localMutations: Map<String, ByteArray> = if (pendingMutations.isEmpty()) {
            emptyMap()
        } else {
            val vaultId = pendingMutations.first().vaultId
            val epoch = pendingMutations.first().epoch
            val byEvent = LinkedHashMap<String, ByteArray>()
            val bySequence = LinkedHashMap<String, ByteArray>()
            val ordered = pendingMutations.filter { event ->
                require(event.vaultId.contentEquals(vaultId) && event.epoch == epoch) { "mixed vault or epoch" }
                require(event.scope == VaultSyncScope.SETTINGS || event.scope == VaultSyncScope.METADATA) { "unsupported scope" }
                val canonical = VaultCodec.encodeEvent(event)
                val eventIdentity = event.eventId.joinToString("") { byte -> "%02x".format(byte) }
                val existing = byEvent[eventIdentity]
                if (existing != null) {
                    require(existing.contentEquals(canonical)) { "conflicting event ID" }
                    false
                } else {
                    val sequenceIdentity = "${event.authorDeviceId.joinToString("") { byte -> "%02x".format(byte) }}:${event.authorSequence}"
                    require(sequenceIdentity !in bySequence) { "conflicting author sequence" }
                    byEvent[eventIdentity] = canonical
                    bySequence[sequenceIdentity] = canonical
                    true
                }
            }.sortedWith(compareBy(VaultSyncEvent::hybridTime).thenByDescending { event -> event.operation == 2 })
            buildMap<String, ByteArray> {
                ordered.forEach { event ->
                    require(event.operation == 1 || event.operation == 2) { "unsupported operation" }
                    val mutation = VaultCodec.parseMetadata(
                        event.payload,
                        event.operation == 2,
                    ) ?: throw IllegalArgumentException("invalid mutation")
                    // Replaying in that order makes the last write by hybrid time win for each
                    // key.
                    if (event.operation == 2) remove(mutation.key) else put(mutation.key, requireNotNull(mutation.value))
                }
            }.entries.sortedBy { it.key }.associate { it.key to it.value }
        }

        val contactRecords = localMutations.mapNotNull { (key, payload) ->
            if (!key.startsWith("contact.")) return@mapNotNull null
            // Payloads shorter than 22 bytes are skipped without decoding.
            val record = payload.takeIf { it.size >= 22 }
                ?.let { VaultSyncCodec.decodeContactRecord(it) } ?: return@mapNotNull null
            require(record.peerId.size == 8) { "peerId must be 8 bytes" }
            // The key must equal the lowercase hex of the record's own peerId. Mismatched records
            // are ignored.
            if (key != "contact.${record.peerId.joinToString("") { byte -> "%02x".format(byte) }}") {
                return@mapNotNull null
            }
            VaultSyncCodec.toHex(record.peerId) to record
        }.toMap()
        // A deletion becomes a tombstone only if its contact key is absent from the final map. A
        // delete later overridden by a put leaves no tombstone.
        val tombstones = pendingMutations
            .filter { it.operation == 2 }
            .mapNotNullTo(mutableSetOf()) { event ->
                val mutation = VaultCodec.parseMetadata(event.payload, true)
                    ?: return@mapNotNullTo null
                mutation.key.takeIf { it.startsWith("contact.") && localMutations[it] == null }
                    ?.removePrefix("contact.")
            }
        val reduced = ReducedContacts(LinkedHashMap(contactRecords), LinkedHashSet(tombstones))
        val localRecords = contacts.all().associateBy { it.peerIdHex }
        val identityStore = contacts.primary.trustedContacts
        val localPeers = identityStore.all().associateBy { it.peerId.toHex() }
        // Сначала известные узлы, затем сохранённые записи; значения узла имеют приоритет.
        val peerIds = LinkedHashSet<String>().apply {
            // Trusted peers come first in the ordering, then stored records not already present.
            addAll(localPeers.keys)
            addAll(localRecords.keys)
        }
        val merged = VaultSyncCodec.mergeContacts(
            reduced,
            peerIds.map { key ->
                val peer = localPeers[key]
                val record = localRecords[key]
                // Each field prefers the peer's value, then the record's. verified comes only from
                // the peer and remoteVerified only from the record.
                ContactsSyncLocalContact(
                    key,
                    peer?.noiseStatic?.toHex() ?: record?.noisePublicKeyHex,
                    peer?.signingPublic?.toHex() ?: record?.signingPublicKeyHex,
                    VaultSyncCodec.normalizeField(peer?.alias ?: record?.alias),
                    peer != null && peer.verified,
                    record != null && record.remoteVerified,
                    peer?.personRootIdentityId?.toHex() ?: record?.personRootIdentityIdHex,
                    peer?.profileName ?: record?.profileName,
                    peer?.deviceName ?: record?.deviceName,
                )
            },
        )
        // The merged list replaces local contacts before any republish event is queued.
        contacts.replace(merged)
        val republishNow = epochProvider()
        val mergedByPeer = merged.contacts.associateBy { it.peerIdHex.lowercase() }
        // Only peers present in the merged contacts are republished. A peer is skipped when
        // encoding fails or an identical payload is already pending.
        merged.republishPeerIds.forEach { peerId ->
            val contact = mergedByPeer[peerId] ?: return@forEach
            val payload = runCatching {
                VaultSyncCodec.encodeContactRecord(VaultSyncCodec.toContactRecord(contact, republishNow))
            }.getOrNull() ?: return@forEach
            val encoded = VaultCodec.encodeMetadata(payload)
            if (state.pending.any { VaultSyncCodec.decodeBase64Url(it.encodedEvent)?.let(VaultCodec::parseEvent)?.payload?.contentEquals(encoded) == true }) return@forEach
            state = VaultSyncCodec.createEvent(
                accountId,
                scopeKey,
                deviceSigningPublicKey,
                state,
                payload,
                syncKeyProvider(),
                republishNow,
                keyResolver,
            ).state
        }
        // New events are persisted before submission, so they survive a network failure.
        applyState(state)

        var flushedCount = 0
        if (state.pending.isNotEmpty()) {
            syncPendingMutations(state, scopeKey).let {
                state = it.first
                flushedCount = it.second
            }
        }
        // The server's confirmation is clipped to appliedCursor and never lowers the committed
        // value. With applied 50 and committed 30, a reply of 60 stores 50 and a reply of 20 keeps
        // 30.
        if (state.appliedCursor > state.committedCursor) {
            val newCursor = state.appliedCursor
            // The commit call runs on Dispatchers.IO.
            val confirmed = withContext(Dispatchers.IO) { syncClient.client.commitSyncCursor(newCursor) }
            state = state.copy(committedCursor = maxOf(state.committedCursor, confirmed.coerceAtMost(state.appliedCursor)))
            applyState(state)
        }
        // The round is complete only if no page set a deferred cursor.
        val complete = firstDeferredCursor == null
        val status = if (complete) ContactsSyncStatus.SYNCED else ContactsSyncStatus.INCOMPLETE
        val count = merged.contacts.size
        val detail = "Контакты и имена синхронизированы: $count" + if (complete) "." else
                ". Часть данных этой версии приложения пока недоступна и придёт позже."
        return ContactsSyncOutcome(status, now0, count, received, flushedCount, applied, detail)
    }
}
