package app.renbero.ui.model

import app.renbero.mesh.MeshEvent

/**
 * Pure reducer over [MeshEvent] producing a NEW conversations map.
 */
object ChatEventReducer {

    /** Maximum number of messages kept per conversation. */
    const val MAX_PER_THREAD: Int = 500

    fun reduce(
        conversations: Map<String, List<ChatMessage>>,
        event: MeshEvent,
        nowMs: Long = System.currentTimeMillis(),
    ): Map<String, List<ChatMessage>> = when (event) {
        is MeshEvent.Tx -> reduceTx(conversations, event, nowMs)
        is MeshEvent.RxMessage -> reduceRx(conversations, event, nowMs)
        is MeshEvent.Ack -> reduceAck(conversations, event)
        is MeshEvent.OutboxFailed -> reduceFailed(conversations, event)
        else -> conversations   // other events don't touch chat threads
    }

    private fun reduceTx(
        c: Map<String, List<ChatMessage>>,
        e: MeshEvent.Tx,
        nowMs: Long,
    ): Map<String, List<ChatMessage>> {
        if (!e.`private`) {
            val msg = ChatMessage(
                id = "out-pub-$nowMs-${e.text.hashCode()}",
                text = e.text, outgoing = true, timestampMs = nowMs,
                `private` = false, status = DeliveryStatus.SentToLink,
            )
            return append(c, ConversationKeys.PUBLIC_KEY, msg)
        }
        val peer = e.peerHex ?: return c
        // Any hint naming queued, outbox or courier means the message is not yet on the link, so
        // it starts as Queued rather than SentToLink.
        val status = when {
            e.hopsHint.contains("queued") || e.hopsHint.contains("outbox") ||
                e.hopsHint.contains("courier") -> DeliveryStatus.Queued
            else -> DeliveryStatus.SentToLink
        }
        // Checks run in order: courier wins over queued or outbox, and a hint with none of the
        // four words falls back to Mesh.
        val route = when {
            e.hopsHint.contains("courier") -> DeliveryRoute.Courier
            e.hopsHint.contains("queued") || e.hopsHint.contains("outbox") -> DeliveryRoute.Queued
            e.hopsHint.contains("direct") -> DeliveryRoute.Direct
            else -> DeliveryRoute.Mesh
        }
        val msg = ChatMessage(
            id = e.messageIdHex ?: "out-dm-$nowMs-${e.text.hashCode()}",
            text = e.text, outgoing = true, timestampMs = nowMs,
            peerHex = peer, `private` = true, status = status,
            messageIdHex = e.messageIdHex, route = route,
        )
        // De-dupe on messageIdHex so a repeated Tx doesn't double-render
        // the bubble. If the list already has an outgoing message with this
        // id, just refresh status/route from the newer Tx.
        if (e.messageIdHex != null) {
            val existing = c[peer].orEmpty().indexOfFirst {
                it.outgoing && it.messageIdHex.equals(e.messageIdHex, ignoreCase = true)
            }
            if (existing >= 0) {
                val old = c[peer]!![existing]
                // Only the first outgoing match is refreshed; a later bubble with the same id
                // keeps its status.
                return if (old.text != e.text) c  // different text under the same id — leave the thread unchanged
                else c + (peer to c[peer]!!.toMutableList().also {
                    it[existing] = old.copy(status = status, route = route)
                })
            }
        }
        return append(c, peer, msg)
    }

    private fun reduceRx(
        c: Map<String, List<ChatMessage>>,
        e: MeshEvent.RxMessage,
        nowMs: Long,
    ): Map<String, List<ChatMessage>> {
        // Public messages from every sender share one thread, while private ones are keyed by the
        // sender's hex.
        val key = if (e.`private`) e.fromHex else ConversationKeys.PUBLIC_KEY
        // De-dupe an inbound private re-delivery on messageId, so a
        // repeated delivery doesn't re-render the bubble.
        if (e.`private` && e.messageIdHex != null &&
            c[key].orEmpty().any { it.messageIdHex.equals(e.messageIdHex, ignoreCase = true) }
        ) return c
        val msg = ChatMessage(
            id = "in-$key-$nowMs-${e.text.hashCode()}",
            text = e.text, outgoing = false, timestampMs = nowMs,
            peerHex = e.fromHex, nickname = e.nickname,
            fingerprintSnippet = e.fingerprint?.take(8),
            verified = e.verified, `private` = e.`private`,
            status = DeliveryStatus.Delivered,   // receiving IS confirmation
            messageIdHex = e.messageIdHex, route = null,
        )
        return append(c, key, msg)
    }

    /** Stamp the bubble matching the acked message id Delivered (or Read). */
    private fun reduceAck(
        c: Map<String, List<ChatMessage>>,
        e: MeshEvent.Ack,
    ): Map<String, List<ChatMessage>> {
        val key = e.peerHex
        // An ack for a peer with no thread is ignored rather than creating an empty one.
        val list = c[key] ?: return c
        // Every bubble whose id matches is stamped, incoming or outgoing; a bubble with no id
        // never matches.
        val updated = list.map {
            if (it.messageIdHex != null &&
                it.messageIdHex.equals(e.messageIdHex, ignoreCase = true)
            ) {
                // An ack without the read flag sets Delivered even if the bubble was already Read.
                it.copy(status = if (e.read) DeliveryStatus.Read else DeliveryStatus.Delivered)
            } else it
        }
        return c + (key to updated)
    }

    /** Mark the bubble matching the failed message id as Failed. */
    private fun reduceFailed(
        c: Map<String, List<ChatMessage>>,
        e: MeshEvent.OutboxFailed,
    ): Map<String, List<ChatMessage>> {
        val key = e.peerHex
        val list = c[key] ?: return c
        val updated = list.map {
            if (it.messageIdHex != null &&
                it.messageIdHex.equals(e.messageIdHex, ignoreCase = true)
            ) it.copy(status = DeliveryStatus.Failed) else it
        }
        return c + (key to updated)
    }

    private fun append(
        c: Map<String, List<ChatMessage>>,
        key: String,
        msg: ChatMessage,
    ): Map<String, List<ChatMessage>> {
        val current = c[key].orEmpty()
        // Appends at the tail and drops the oldest, so 500 messages plus one leaves messages 2 to
        // 501.
        val next = (current + msg).takeLast(MAX_PER_THREAD)
        return c + (key to next)
    }
}
