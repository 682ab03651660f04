/*
 * Gives each circle transport message kind a fixed integer wire code; fromWire maps a received
 * code back, returning null when unknown.
 */
package app.renbero.shared.circle

enum class CircleTransportKind(val wire: Int) {
    MANIFEST(1),
    EPOCH_KEY(2),
    INDEX_ENVELOPE(3),
    INVITE(4),
    JOIN_REQUEST(5),
    JOIN_RECEIPT(6),
    CONTENT_ENVELOPE(7),
    EPOCH_KEY_REQUEST(8);

    companion object {
        fun fromWire(wire: Int): CircleTransportKind? = entries.firstOrNull { it.wire == wire }
    }
}
