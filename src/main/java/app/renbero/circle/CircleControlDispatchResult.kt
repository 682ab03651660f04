/*
 * Outcome of dispatching one control message, and whether the sender may be acknowledged.
 */
package app.renbero.circle

enum class CircleControlDispatchResult(val acceptedForAck: Boolean) {
    APPLIED(acceptedForAck = true),
    QUEUED(acceptedForAck = true),
    REJECTED(acceptedForAck = false),
    STORAGE_UNAVAILABLE(acceptedForAck = false),
}
