package app.renbero.circle

/**
 * Kinds of circle object that a delivery target can refer to.
 */
enum class CircleDeliveryObjectKind { CONTENT, EPOCH_KEY, EPOCH_KEY_RECOVERY }
