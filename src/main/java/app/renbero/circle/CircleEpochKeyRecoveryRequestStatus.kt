/*
 * Possible outcomes of an epoch key recovery request, from queued to storage unavailable.
 */
package app.renbero.circle

enum class CircleEpochKeyRecoveryRequestStatus {
    QUEUED,
    DELIVERY_PARTIAL,
    ALREADY_AVAILABLE,
    NOT_A_CURRENT_DEVICE,
    NO_ADMIN_DEVICE,
    STORAGE_UNAVAILABLE
}
