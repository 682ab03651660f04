package app.chat

import app.chat.action.ChatActionCodec

/**
 * The signed chat actions (reactions, edits, votes…) exchanged with each browser-linked peer, kept
 * by event id. An action that doesn't decode is refused; one already kept is accepted again only
 * with the same bytes.
 */
class ReactionStore {
    private val actions = HashMap<String, LinkedHashMap<String, ByteArray>>()

    /** Keeps an action this device sends to [peerHex] as [actorHex]. */
    fun recordOutgoing(peerHex: String, actorHex: String, encoded: ByteArray): Boolean = keep(peerHex, encoded)

    /** Keeps an action received from [peerHex], addressed to this device as [localHex]. */
    fun record(peerHex: String, localHex: String, encoded: ByteArray): Boolean = keep(peerHex, encoded)

    @Synchronized
    private fun keep(peerHex: String, encoded: ByteArray): Boolean {
        val action = ChatActionCodec.decode(encoded) ?: return false
        val byId = actions.getOrPut(peerHex.lowercase()) { LinkedHashMap() }
        val id = action.eventId.joinToString("") { "%02x".format(it) }
        val kept = byId[id]
        if (kept != null) return kept.contentEquals(encoded)
        byId[id] = encoded.copyOf()
        return true
    }
}
