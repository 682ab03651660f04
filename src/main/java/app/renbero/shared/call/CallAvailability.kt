package app.renbero.shared.call

/** How well a medium works over a transport; declaration order is the rank, best first. */
enum class CallAvailability { SUPPORTED, DEGRADED, UNSUPPORTED }
