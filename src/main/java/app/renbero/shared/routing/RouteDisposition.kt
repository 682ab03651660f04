/*
 * Overall routing outcome; only ACTIVE carries a selected transport.
 */
package app.renbero.shared.routing

enum class RouteDisposition {
    ACTIVE,
    WAITING_FOR_ALLOWED_NETWORK,
    UNAVAILABLE
}
