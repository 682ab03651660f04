package app.chat

/**
 * The chat-action event store ([DeviceRepository]) under the name the browser link uses: the
 * signed chat actions (reactions, edits, votes…) exchanged with each browser-linked peer, kept by
 * event id and persisted. An action that doesn't decode, isn't between this pair or isn't in its
 * canonical signed form is refused; one already kept is accepted again only with the same bytes.
 */
class ReactionStore(val repository: DeviceRepository) {
    /** Keeps an action this device sends to [peerHex] as [actorHex]. */
    fun recordOutgoing(peerHex: String, actorHex: String, encoded: ByteArray): Boolean =
        repository.addEntry(peerHex, actorHex, encoded)

    /** Keeps an action received from [peerHex], addressed to this device as [localHex]. */
    fun record(peerHex: String, localHex: String, encoded: ByteArray): Boolean =
        repository.addEntry(peerHex, localHex, encoded)
}
