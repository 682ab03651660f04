package app.renbero.circle

/**
 * One delivery target: which object, for which peer and message, its status, and last update time.
 */
data class CircleDeliveryTarget(
    val kind: CircleDeliveryObjectKind,
    val circleIdHex: String,
    val objectIdHex: String,
    val peerHex: String,
    val messageIdHex: String,
    val status: CircleDeliveryTargetStatus,
    val updatedAtMs: Long,
)
