package app.renbero.ui.model

import app.renbero.lan.PendingDirectLanText
import app.renbero.mesh.MeshEngine
import app.renbero.mesh.MeshEvent
import app.renbero.store.PendingPrivateChat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Owns the app's conversation timeline: binds to [MeshEngine] mesh events and
 * exposes per-conversation message lists, read via [conversations] and
 * [messagesFor]. Changes are mirrored to the optional [PrivateConversationJournal].
 */
class ConversationStore(private val scope: CoroutineScope, private val privateJournal: PrivateConversationJournal? = null) {

    private val _conversations = MutableStateFlow(privateJournal?.snapshot() ?: emptyMap<String, List<ChatMessage>>())
    /**
     * conversation id → ordered messages.
     */
    val conversations: StateFlow<Map<String, List<ChatMessage>>> = _conversations.asStateFlow()

    private var collectJob: Job? = null
    private var boundEngine: MeshEngine? = null

    /** Bind the live engine — binds the store (single-owner) to its event stream.
     *  Cancels any prior collector first so a re-bind doesn't leave a stale collector running. */
    fun bind(engine: MeshEngine) {
        // Re-binding the same engine while its collector is still active is a no-op, so repeated
        // bind calls don't restart collection.
        if (boundEngine === engine && collectJob?.isActive == true) return
        collectJob?.cancel()
        boundEngine = engine
        collectJob = scope.launch {
            engine.events.collect { e ->
                applyEvent(e)
            }
        }
        // The engine hands inbound private chat to the store for commit; the store
        // owns append + the mesh-id dedup that makes replay idempotent.
        engine.bindPrivateChatCommitter(::commitPrivateIncoming)
    }

    /**
     * Commits an inbound private chat record. A record whose mesh message id is
     * already present is a replay and is never appended a second time.
     * Returns false when the journal fails to persist the new state.
     */
    @Synchronized
    fun commitPrivateIncoming(record: PendingPrivateChat): Boolean {
        val ev = MeshEvent.RxMessage(record.peerIdHex, record.nickname, record.text, record.ttl,
            `private` = true, fingerprint = record.fingerprint,
            verified = record.verified, messageIdHex = record.messageIdHex)
        val current = _conversations.value
        val existing = current[record.peerIdHex].orEmpty()
            .firstOrNull { it.messageIdHex.equals(record.messageIdHex, ignoreCase = true) }
        if (existing != null) {
            // Same id with different content is not a genuine replay
            return !existing.outgoing && existing.text == record.text
        }
        val next = ChatEventReducer.reduce(current, ev, record.timestampMs)
        // Identity comparison: the reducer returns the same map when the event changes nothing,
        // which needs no persist.
        if (next === current) return true
        if (privateJournal != null && !privateJournal.replace(next)) return false
        _conversations.value = next
        return true
    }

    /** Replaces every conversation (timeline sync brought messages in); false when the journal can't keep them. */
    @Synchronized
    fun replaceAll(next: Map<String, List<ChatMessage>>): Boolean {
        if (privateJournal != null && !privateJournal.replace(next)) return false
        _conversations.value = next
        return true
    }

    fun messagesFor(key: String): List<ChatMessage> =
        _conversations.value[key] ?: emptyList()

    fun applyDirectLanIncoming(
        peerHex: String,
        messageIdHex: String,
        timestampMs: Long,
        text: String,
    ): Boolean = updateDirect(peerHex, messageIdHex) { current ->
        if (current != null && (current.outgoing || current.text != text)) {
            // Reusing an id for different content, or for an outgoing row, throws instead of
            // silently keeping the first message.
            throw IllegalArgumentException("LAN message id replayed with different content")
        }
        current ?: ChatMessage(messageIdHex, text, false, timestampMs, peerHex,
            verified = true, delivered = true, status = DeliveryStatus.Delivered,
            messageIdHex = messageIdHex, route = DeliveryRoute.Direct)
    }

    fun applyDirectLanOutgoing(
        peerHex: String,
        messageIdHex: String,
        timestampMs: Long,
        text: String,
    ): Boolean = updateDirect(peerHex, messageIdHex) { current ->
        if (current != null && (!current.outgoing || current.text != text ||
                current.timestampMs != timestampMs)) {
            throw IllegalArgumentException("LAN outgoing message id replayed with different content")
        }
        current ?: ChatMessage(messageIdHex, text, true, timestampMs, peerHex,
            verified = true, delivered = true, status = DeliveryStatus.Queued,
            messageIdHex = messageIdHex, route = DeliveryRoute.Direct)
    }

    /**
     * Only outgoing rows change status; an absent or incoming id is left alone and returns true.
     */
    fun markDirectLanWritten(peerHex: String, messageIdHex: String): Boolean =
        updateDirect(peerHex, messageIdHex) { current ->
            current?.takeIf { it.outgoing }?.copy(status = DeliveryStatus.SentToLink)
        }

    fun markDirectLanFallbackQueued(peerHex: String, messageIdHex: String): Boolean =
        updateDirect(peerHex, messageIdHex) { current ->
            current?.takeIf { it.outgoing }?.copy(
                status = DeliveryStatus.Queued,
                route = DeliveryRoute.Queued)
        }

    fun applyDirectLanAck(peerHex: String, messageIdHex: String): Boolean =
        updateDirect(peerHex, messageIdHex) { current ->
            current?.takeIf { it.outgoing }?.copy(status = DeliveryStatus.Delivered)
        }

    @Synchronized
    fun pendingDirectLan(peerHex: String? = null): List<PendingDirectLanText> {
        val peer = peerHex?.lowercase()
        return _conversations.value.asSequence()
            .filter { peer == null || it.key.equals(peer, ignoreCase = true) }
            .flatMap { (k, v) -> v.asSequence()
                .filter { it.outgoing && it.private && it.route == DeliveryRoute.Direct &&
                    it.status in setOf(DeliveryStatus.Queued, DeliveryStatus.SentToLink) }
                .filter { it.messageIdHex != null }
                .map { PendingDirectLanText(k.lowercase(), requireNotNull(it.messageIdHex).lowercase(),
                    it.timestampMs, it.text) } }
            .toList()
    }

    @Synchronized
    fun reset() {
        collectJob?.cancel()
        collectJob = null
        boundEngine = null
        // The in-memory map is cleared before the journal, after the collector is cancelled so no
        // late event repopulates it.
        _conversations.value = emptyMap()
        privateJournal?.clear()
    }

    /**
     * Reduces [event] into the conversation map through the pure [ChatEventReducer],
     * mirroring any change to the private journal.
     */
    @Synchronized
    fun applyEvent(event: MeshEvent) {
        _conversations.update { current ->
            val next = ChatEventReducer.reduce(current, event)
            // Unlike the direct paths, a failed journal write here is ignored and the new state is
            // still published; update may also retry this lambda, writing the journal more than
            // once.
            if (next !== current) privateJournal?.replace(next)
            next
        }
    }

    @Synchronized
    private fun updateDirect(
        peerHex: String,
        messageIdHex: String,
        transform: (ChatMessage?) -> ChatMessage?,
    ): Boolean {
        // Keys and ids are lowercased so hex written in either case lands in the same conversation
        // and matches the same row.
        val peer = peerHex.lowercase()
        val id = messageIdHex.lowercase()
        val current = _conversations.value
        val rows = current[peer].orEmpty()
        val index = rows.indexOfFirst { it.messageIdHex.equals(id, ignoreCase = true) }
        val existing = rows.getOrNull(index)
        // A null result from the transform means "leave as is" and still reports success, so
        // marking an unknown or incoming id is a no-op rather than a failure.
        val replacement = transform(existing) ?: return true
        // Equal data-class content means nothing changed; skipping the write keeps replays from
        // touching the journal or re-emitting the flow.
        if (replacement == existing) return true
        val nextRows = if (index >= 0) rows.toMutableList().also { it[index] = replacement }
        else (rows + replacement).takeLast(500)
        val next = current + (peer to nextRows)
        // The journal is written before the flow is published, so a failed persist leaves the
        // visible state unchanged and reports false.
        if (privateJournal != null && !privateJournal.replace(next)) return false
        _conversations.value = next
        return true
    }
}
