/*
 * Holds a list of route states plus network flags and monthly online byte usage, and turns them
 * into a NetworkSnapshot. The init block rejects two states for one transport, so lookups by
 * transport find at most one match. toNetworkSnapshot reads each transport through state and
 * isRouteReady, so an absent transport counts as not ready.
 */
package app.renbero.shared.routing

data class AuthenticatedRouteRuntimeSnapshot(
    val routes: List<AuthenticatedRouteState>,
    val cellular: Boolean = false,
    val metered: Boolean = false,
    val constrained: Boolean = false,
    val onlineBytesUsedThisMonth: Long = 0,
) {
    init {
        // Duplicate transports make the set smaller than the list, e.g. two BLE entries give a set
        // of 1 against a list of 2.
        require(
            routes.map { it.transport }.toSet().size == routes.size
        ) { "only one attached state per transport is allowed" }
        require(onlineBytesUsedThisMonth >= 0) {
            "onlineBytesUsedThisMonth must be non-negative"
        }
    }

    fun state(transport: TransportKind) =
        routes.firstOrNull { it.transport == transport }

    fun isRouteReady(transport: TransportKind) = state(transport)?.routeReady == true

    fun advertisedTransports(): Set<TransportKind> =
        routes.filter { it.mayAdvertiseCapability }.map { it.transport }.toSet()

    fun toNetworkSnapshot() = NetworkSnapshot(
        localPeerReachable = isRouteReady(TransportKind.LOCAL_LAN),
        peerToPeerWifiSupported = state(TransportKind.P2P_WIFI)?.mayAdvertiseCapability == true,
        peerToPeerWifiReachable = isRouteReady(TransportKind.P2P_WIFI),
        // Internet counts as available when any online route is available, consented and reachable.
        onlineAvailable = listOf(
            TransportKind.WEBRTC_DIRECT,
            TransportKind.TURN_RELAY,
            TransportKind.ENCRYPTED_MAILBOX,
        ).any { transport ->
            val route = state(transport)
            // Unlike route readiness, this check needs neither authentication nor a connection, so
            // a reachable, consented but unauthenticated relay still makes onlineAvailable true.
            route != null && route.capabilityAvailable && route.consentGranted && route.reachable
        },
        receiverOnline = isRouteReady(TransportKind.WEBRTC_DIRECT),
        cellular = cellular,
        metered = metered,
        constrained = constrained,
        relayAvailable = isRouteReady(TransportKind.TURN_RELAY),
        mailboxAvailable = isRouteReady(TransportKind.ENCRYPTED_MAILBOX),
        bleReachable = isRouteReady(TransportKind.BLE),
        courierReachable = isRouteReady(TransportKind.COURIER),
        onlineBytesUsedThisMonth = onlineBytesUsedThisMonth,
    )
}
