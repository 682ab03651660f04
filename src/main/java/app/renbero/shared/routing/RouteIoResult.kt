/*
 * Four outcome states for route I/O: idle, succeeded, failed, timed out.
 */
package app.renbero.shared.routing

enum class RouteIoResult {
    IDLE,
    SUCCEEDED,
    FAILED,
    TIMED_OUT
}
