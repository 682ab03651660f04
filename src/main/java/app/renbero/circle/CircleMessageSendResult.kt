/*
 * Possible outcomes of sending a Circle message, including partial delivery.
 */
package app.renbero.circle

/** Caller-safe Circle message outcome. */
enum class CircleMessageSendResult {
    SENT,
    DELIVERY_PARTIAL,
    INVALID_TEXT,
    UNAUTHORIZED,
    KEY_UNAVAILABLE,
    STORAGE_UNAVAILABLE,
}
