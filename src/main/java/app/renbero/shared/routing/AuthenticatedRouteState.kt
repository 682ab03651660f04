package app.renbero.shared.routing

/**
 * State of one attached transport route.
 *
 * A route may advertise capability once it is available and consented. It is
 * route-ready only when it is also authenticated, reachable and, except for the
 * encrypted mailbox, connected.
 */
data class AuthenticatedRouteState(
    val transport: TransportKind,
    /** Positive; a newer attach must carry a larger token than the attached one. */
    val attachToken: Long,
    val capabilityAvailable: Boolean,
    val consentGranted: Boolean,
    val connected: Boolean,
    val authenticated: Boolean,
    val reachable: Boolean,
    /** Monotonic driver event time; stale snapshots must not replace newer state. */
    val transitionMonotonicMs: Long,
    val queueDepth: Int,
    val deliveryAcksReceived: Long,
    val lastSendResult: RouteIoResult,
    val lastReceiveResult: RouteIoResult,
    /** Positive and at most [MAX_ROUTE_IO_TIMEOUT_MS]. */
    val sendTimeoutMs: Long,
    val receiveTimeoutMs: Long,
) {
    init {
        // Zero is never a valid token, so the first attach needs at least 1.
        require(attachToken > 0) { "attachToken must be positive" }
        require(transitionMonotonicMs >= 0L) { "transitionMonotonicMs must be non-negative" }
        require(queueDepth >= 0) { "queueDepth must be non-negative" }
        require(deliveryAcksReceived >= 0) { "deliveryAcksReceived must be non-negative" }
        // Both timeouts reject zero and anything above 60,000 ms; for example 60,000 passes and
        // 60,001 fails.
        require(sendTimeoutMs in 1..MAX_ROUTE_IO_TIMEOUT_MS) {
            "sendTimeoutMs must be bounded"
        }
        require(receiveTimeoutMs in 1..MAX_ROUTE_IO_TIMEOUT_MS) {
            "receiveTimeoutMs must be bounded"
        }
    }

    /**
     * The encrypted mailbox is exempt from the connected check; every other transport must also be
     * connected.
     */
    val routeReady: Boolean
        get() = capabilityAvailable &&
            consentGranted &&
            authenticated &&
            reachable &&
            (transport == TransportKind.ENCRYPTED_MAILBOX || connected)

    /**
     * Advertising ignores authentication and reachability, so a route can advertise before it is
     * ready.
     */
    val mayAdvertiseCapability: Boolean
        get() = capabilityAvailable && consentGranted

    companion object {
        const val MAX_ROUTE_IO_TIMEOUT_MS = 60_000L
    }
}
