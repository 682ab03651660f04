package app.renbero.shared.delivery;

/** Where one delivery attempt to one device stands: planned, accepted by a transport, acknowledged by the device. */
public enum PersonDeliveryAttemptStatus {
    /**
     * Declared in the order an attempt moves through: planned, accepted, acknowledged.
     */
    PLANNED,
    ACCEPTED,
    ACKNOWLEDGED
}
