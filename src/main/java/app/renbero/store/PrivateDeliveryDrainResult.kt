package app.renbero.store

/**
 * Reports removal from each queue; removedAny is true if either removed.
 */
data class PrivateDeliveryDrainResult(
    val outboxRemoved: Boolean,
    val courierRemoved: Boolean,
) {
    val removedAny: Boolean get() = outboxRemoved || courierRemoved
}
