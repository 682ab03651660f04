package app.renbero.files

import app.chat.action.ChatMessageRecord
import app.renbero.shared.delivery.DeliveryRouteClass
import app.renbero.shared.delivery.DeliveryState
import app.renbero.ui.model.ChatMessage
import app.renbero.ui.model.ConversationStore
import app.renbero.ui.model.DeliveryRoute
import app.renbero.ui.model.DeliveryStatus

/**
 * The message timeline as timeline sync reads and writes it: the conversations of
 * [ConversationStore] as [ChatMessageRecord]s (conversation id = the conversation key).
 */
class FileAssembler(private val conversations: ConversationStore) {

    /** Every stored message with an id, as records. */
    fun loadEntries(): List<ChatMessageRecord> =
        conversations.conversations.value.flatMap { (conversationId, messages) ->
            messages.map { message -> toRecord(conversationId, message) }
        }

    /**
     * Adds the synced records to their conversations; a record whose message is already there
     * (same id) replaces it. Returns false when the store could not keep them.
     */
    fun replaceWith(records: List<ChatMessageRecord>): Boolean {
        // Works on copies of the lists, so the current state is not changed before replaceAll.
        val next = conversations.conversations.value.mapValues { it.value.toMutableList() }.toMutableMap()
        records.forEach { record ->
            val list = next.getOrPut(record.conversationId) { mutableListOf() }
            val message = toMessage(record)
            // Matched by local id; of two records with the same id in one batch, the later wins.
            val index = list.indexOfFirst { it.id == message.id }
            if (index >= 0) list[index] = message else list += message
            // Keeps each list in timestamp order. The sort is stable, so equal timestamps keep
            // their insertion order.
            list.sortBy { it.timestampMs }
        }
        // The store's own result is returned, and no retry is made.
        return conversations.replaceAll(next)
    }

    companion object {
        /**
         * The message id falls back to the local id when messageIdHex is null.
         */
        fun toRecord(conversationId: String, message: ChatMessage): ChatMessageRecord = ChatMessageRecord(
            conversationId, message.id, message.text, message.outgoing, message.timestampMs,
            message.messageIdHex ?: message.id, message.nickname, message.fingerprintSnippet, message.verified,
            message.`private`,
            when (message.status) {
                DeliveryStatus.Created -> DeliveryState.DRAFT
                // Statuses map one to one, so toMessage gives the same status back.
                DeliveryStatus.Queued -> DeliveryState.SEALED_STORED
                DeliveryStatus.SentToLink -> DeliveryState.TRANSPORT_ACCEPTED
                DeliveryStatus.Delivered -> DeliveryState.REMOTE_RECEIVED
                DeliveryStatus.Read -> DeliveryState.READ
                DeliveryStatus.Failed -> DeliveryState.RETRYABLE_ERROR
            },
            when (message.route) {
                DeliveryRoute.Direct -> DeliveryRouteClass.DIRECT
                // Route Queued and a missing route both become UNKNOWN; toMessage sets no route
                // from the record.
                DeliveryRoute.Mesh -> DeliveryRouteClass.RELAY
                DeliveryRoute.Courier -> DeliveryRouteClass.CARRIER
                DeliveryRoute.Queued, null -> DeliveryRouteClass.UNKNOWN
            },
            null, false, null, message.peerHex,
        )

        /**
         * delivered relies on the DeliveryState declaration order; any state declared between
         * REMOTE_RECEIVED and READ also counts as delivered.
         */
        fun toMessage(record: ChatMessageRecord): ChatMessage = ChatMessage(
            id = record.localId,
            text = record.text,
            outgoing = record.outgoing,
            timestampMs = record.timestampMs,
            peerHex = record.senderId,
            nickname = record.nickname,
            fingerprintSnippet = record.fingerprintSnippet,
            verified = record.verified,
            delivered = record.deliveryState.ordinal >= DeliveryState.REMOTE_RECEIVED.ordinal &&
                record.deliveryState.ordinal <= DeliveryState.READ.ordinal,
            `private` = record.isPrivate,
            status = when (record.deliveryState) {
                DeliveryState.DRAFT -> DeliveryStatus.Created
                DeliveryState.TRANSPORT_ACCEPTED -> DeliveryStatus.SentToLink
                DeliveryState.REMOTE_RECEIVED -> DeliveryStatus.Delivered
                DeliveryState.READ -> DeliveryStatus.Read
                // EXPIRED and CANCELLED have no own status and show as Failed; other unlisted
                // states show as Queued.
                DeliveryState.RETRYABLE_ERROR, DeliveryState.EXPIRED, DeliveryState.CANCELLED -> DeliveryStatus.Failed
                else -> DeliveryStatus.Queued
            },
            messageIdHex = record.messageId,
        )
    }
}
