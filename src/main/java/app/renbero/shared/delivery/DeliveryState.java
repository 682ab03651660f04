package app.renbero.shared.delivery;

/**
 * Where a chat message is on its way to the peer. Ordinals 5 to 7 (accepted by a transport,
 * received by the peer, read) are the states the timeline sync keeps; see TimelineSync.
 */
public enum DeliveryState {
    DRAFT,
    SEALED_STORED,
    DIRECT_ENQUEUED,
    RELAY_ENQUEUED,
    WAITING_ENCOUNTER,
    /**
     * Ordinals 5, 6 and 7 start here; reordering these constants changes what TimelineSync keeps.
     */
    TRANSPORT_ACCEPTED,
    REMOTE_RECEIVED,
    READ,
    RETRYABLE_ERROR,
    EXPIRED,
    CANCELLED
}
