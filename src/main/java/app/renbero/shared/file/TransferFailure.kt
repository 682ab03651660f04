/*
 * Reasons stored alongside a durable transfer state; NONE is the default meaning no failure.
 */
package app.renbero.shared.file

enum class TransferFailure {
    NONE,
    ROUTE_UNAVAILABLE,
    POLICY_BLOCKED,
    QUOTA_EXCEEDED,
    REJECTED,
    UNSAFE,
    AUTHENTICATION_FAILED,
    IO_FAILURE,
    SOURCE_UNAVAILABLE,
    EXPIRED,
}
