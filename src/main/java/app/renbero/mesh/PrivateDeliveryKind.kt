/*
 * Delivery kinds; each maps to content, queue and feature classes.
 */
package app.renbero.mesh

enum class PrivateDeliveryKind {
    CHAT,
    FILE_CONTROL,
    FILE_CHUNK,
    CIRCLE_CONTROL,
    TRUST_CONTROL
}
