package app.renbero.circle

/**
 * Delivery progress of a target: still queued or already delivered.
 */
enum class CircleDeliveryTargetStatus { QUEUED, DELIVERED }
