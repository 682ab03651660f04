/*
 * Stages of a transfer; TransferStateMachine defines which moves between them are allowed.
 */
package app.renbero.shared.file

enum class TransferLifecycle {
    PREPARING,
    WAITING_ACCEPT,
    WAITING_ROUTE,
    TRANSFERRING,
    VERIFYING,
    PAUSED,
    COMPLETED,
    CANCELLED,
    FAILED,
    EXPIRED,
}
