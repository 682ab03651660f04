/*
 * Clears one acknowledged private message from both the outbox and the courier bag and reports
 * each result. Both removals run even when the first finds nothing. Ids must be exactly eight
 * bytes.
 */
package app.renbero.store

/** Removes every queued way of sending one private message. */
class PrivateDeliveryQueueDrainer(
    private val outbox: SealedOutbox,
    private val courierBag: CourierBag,
) {
    fun acknowledge(peerId: ByteArray, messageId: ByteArray): PrivateDeliveryDrainResult {
        require(peerId.size == 8 && messageId.size == 8)
        return PrivateDeliveryDrainResult(
            outboxRemoved = outbox.removeForPeer(messageId, peerId),
            courierRemoved = courierBag.removeForDestination(messageId, peerId),
        )
    }
}
