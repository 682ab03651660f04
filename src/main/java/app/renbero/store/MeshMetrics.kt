/*
 * Holds Long counters of transport activity (public and private traffic, outbox queueing, sync,
 * drops, announce and message signature checks, courier hand-offs) that other code updates by
 * writing the public fields. snapshot copies the current values into a map keyed by name, and
 * clear zeroes them all, so any new counter must be added to both lists.
 */
package app.renbero.store

/**
 * Counters for in-memory transport diagnostics.
 * Operability signals for runtime health and relay/drop visibility.
 */
class MeshMetrics {
    /**
     * Volatile makes each write to a counter visible to readers on other threads without a lock.
     */
    @Volatile
    var publicSent = 0L

    @Volatile
    var publicReceived = 0L

    @Volatile
    var privateSent = 0L

    @Volatile
    var privateReceived = 0L

    @Volatile
    var privateChatReceived = 0L

    @Volatile
    var deliveryAcksReceived = 0L

    @Volatile
    var outboxEnqueued = 0L

    @Volatile
    var outboxFlushed = 0L

    @Volatile
    var outboxFailed = 0L

    @Volatile
    var syncRequests = 0L

    @Volatile
    var syncReplies = 0L

    @Volatile
    var ingressDropped = 0L

    @Volatile
    var relayDropped = 0L

    @Volatile
    var announceSigOk = 0L

    @Volatile
    var announceSigRejected = 0L

    @Volatile
    var announceUnsigned = 0L

    @Volatile
    var messageSigOk = 0L

    @Volatile
    var messageSigDeferred = 0L

    @Volatile
    var messageSigRejected = 0L

    @Volatile
    var messageUnsigned = 0L

    // ── Courier ────────────────────────────────────────────────────────────
    @Volatile
    var courierSprayed = 0L

    @Volatile
    var courierCarried = 0L

    @Volatile
    var courierDelivered = 0L

    /**
     * Reads each field once, one after another, so the map is not one consistent moment across all
     * counters. mapOf keeps insertion order, so keys come out in the order listed, each spelled
     * like its field.
     */
    fun snapshot(): Map<String, Long> =
        mapOf(
            "publicSent" to publicSent,
            "publicReceived" to publicReceived,
            "privateSent" to privateSent,
            "privateReceived" to privateReceived,
            "privateChatReceived" to privateChatReceived,
            "deliveryAcksReceived" to deliveryAcksReceived,
            "outboxEnqueued" to outboxEnqueued,
            "outboxFlushed" to outboxFlushed,
            "outboxFailed" to outboxFailed,
            "syncRequests" to syncRequests,
            "syncReplies" to syncReplies,
            "ingressDropped" to ingressDropped,
            "relayDropped" to relayDropped,
            "announceSigOk" to announceSigOk,
            "announceSigRejected" to announceSigRejected,
            "announceUnsigned" to announceUnsigned,
            "messageSigOk" to messageSigOk,
            "messageSigDeferred" to messageSigDeferred,
            "messageSigRejected" to messageSigRejected,
            "messageUnsigned" to messageUnsigned,
            "courierSprayed" to courierSprayed,
            "courierCarried" to courierCarried,
            "courierDelivered" to courierDelivered,
        )

    /**
     * Each 0 literal becomes a Long because the field is Long. Fields are reset one by one, so a
     * snapshot taken while this runs may see some counters zeroed and others not yet.
     */
    fun clear() {
        publicSent = 0
        publicReceived = 0
        privateSent = 0
        privateReceived = 0
        privateChatReceived = 0
        deliveryAcksReceived = 0
        outboxEnqueued = 0
        outboxFlushed = 0
        outboxFailed = 0
        syncRequests = 0
        syncReplies = 0
        ingressDropped = 0
        relayDropped = 0
        announceSigOk = 0
        announceSigRejected = 0
        announceUnsigned = 0
        messageSigOk = 0
        messageSigDeferred = 0
        messageSigRejected = 0
        messageUnsigned = 0
        courierSprayed = 0
        courierCarried = 0
        courierDelivered = 0
    }
}
