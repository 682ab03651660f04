package app.renbero.mesh

/**
 * Abuse and resource limits for mesh traffic (both locally originated and
 * remote gossip ingress).
 */
object AbuseLimits {

    // ---- Ingress (remote gossip) rate limits: per link address ----------

    /** Max inbound packets processed per second from a single link address. */
    const val INGRESS_PER_ADDRESS_PER_SEC = 40

    /** Ingress bucket capacity (burst tolerance) per link address. */
    const val INGRESS_BURST = 60

    // ---- Relay / amplification limits -------------------------------------

    /** Max packets we relay per second across all ingress (global guard). */
    const val RELAY_GLOBAL_PER_SEC = 80

    /** Relay bucket capacity (burst tolerance). */
    const val RELAY_BURST = 100

    // ---- Fragmentation ----------------------------------------------------

    /** Max fragments one message may be split into. */
    const val MAX_FRAGMENTS_PER_MESSAGE = 32

    // ---- Noise sessions / handshakes --------------------------------------

    /** Max concurrent established Noise sessions. */
    const val MAX_NOISE_SESSIONS = 32

    /** Max in-flight (un-completed) handshakes kept waiting. */
    const val MAX_PENDING_HANDSHAKES = 16

    /** Max messages queued while a handshake to a peer completes. */
    const val MAX_QUEUED_WHILE_HANDSHAKE = 8

    /** Min interval between handshake (re)initiations for the same peer hex. */
    const val HANDSHAKE_MIN_INTERVAL_MS = 1_500L

    // ---- Signed (sender-ready) pending messages ---------------------------

    /** Max messages held waiting for a sender public key. */
    const val MAX_PENDING_SIGNED_MESSAGES = 64

    /** Max held messages per claimed sender. */
    const val MAX_PENDING_SIGNED_MESSAGES_PER_SENDER = 8

    /** How long an unverified signed message may wait before being dropped. */
    const val PENDING_SIGNED_MESSAGE_TTL_MS = 30_000L

    // ---- Payload / content ------------------------------------------------

    /** Max UTF-8 body bytes in an outbound chat. */
    const val MAX_CHAT_BODY_BYTES = 4096

    // ---- Outbox / ratchet recovery ----------------------------------------

    /** Max queued outbox items flushed per flush call. */
    const val MAX_OUTBOX_FLUSH_PER_CALL = 8

    /** Min interval between REQUEST_SYNC replies to the same peer hex. */
    const val SYNC_REPLY_MIN_INTERVAL_MS = 15_000L

    // ---- ANNOUNCE / CIRCLE_DISCOVERY --------------------------------------

    /** Min interval to accept repeated full ANNOUNCE processing from a peer. */
    const val ANNOUNCE_PROCESS_MIN_INTERVAL_MS = 4_000L

    /** Max entries retained in the discovery query results list. */
    const val MAX_CIRCLE_DISCOVERY_RESULTS = 32

    /** Min interval between discovery queries from the same peer. */
    const val CIRCLE_DISCOVERY_QUERY_MIN_INTERVAL_MS = 3_000L

    /** Age after which a discovery result counts as stale. */
    const val CIRCLE_DISCOVERY_RESULT_STALE_MS = 15_000L
}
