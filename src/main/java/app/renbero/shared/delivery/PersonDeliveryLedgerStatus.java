package app.renbero.shared.delivery;

/**
 * The state of one logical delivery to a person across its attempts: PENDING until one device
 * acknowledged it, then ACKNOWLEDGED (the ledger plans no new attempt for it).
 */
public enum PersonDeliveryLedgerStatus {
    PENDING,
    /**
     * Final state: one device's acknowledgment stops planning for the whole delivery.
     */
    ACKNOWLEDGED
}
