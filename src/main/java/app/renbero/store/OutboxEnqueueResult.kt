package app.renbero.store

/** Outcome of [OutboxStore.enqueue]. An add that would push a peer past its per-peer cap is a
 *  distinct [PeerFull] signal rather than a generic failure. */
sealed class OutboxEnqueueResult {
    /** Accepted; [entry] is the queued record. */
    data class Ok(
        val entry: OutboxEntry,
    ) : OutboxEnqueueResult()

    /** Already queued for that peer. */
    data object Duplicate : OutboxEnqueueResult()

    /** The recipient already has its per-peer cap of buffered messages; this add is dropped. */
    data object PeerFull : OutboxEnqueueResult()
}
