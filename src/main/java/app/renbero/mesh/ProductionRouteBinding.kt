/*
 * Adapts the native host's offline link flags into inputs for the shared route planner, then
 * checks the planner's decision before a file transfer starts. The flag-based choose builds a
 * snapshot through nativeOfflineRuntime and hands it to the snapshot-based choose. That overload
 * validates the byte count, converts the snapshot to a network snapshot and asks the injected
 * RoutePlanner. nativeOfflineRuntime turns a few booleans and counters into three route states via
 * runtimeState, all stamped with one monotonic timestamp measured from companion initialization.
 * The mayStartFileTransfer overloads then gate a decision, either against a fixed transport set or
 * against a fresh snapshot's readiness.
 */
package app.renbero.mesh

import app.renbero.shared.routing.AuthenticatedRouteRuntimeSnapshot
import app.renbero.shared.routing.AuthenticatedRouteState
import app.renbero.shared.routing.ContentClass
import app.renbero.shared.routing.RouteDecision
import app.renbero.shared.routing.RouteDisposition
import app.renbero.shared.routing.RouteIoResult
import app.renbero.shared.routing.RoutePlanner
import app.renbero.shared.routing.RouteRequest
import app.renbero.shared.routing.TransportKind
import app.renbero.shared.routing.UserTransportPolicy

/**
 * Native default routing adapter over the shared route planner. Only LOCAL_LAN, BLE and COURIER
 * states are reported by this host.
 */
class ProductionRouteBinding(
    private val planner: RoutePlanner = RoutePlanner(),
) {
    /**
     * Overload for callers holding raw native flags. The snapshot it builds always takes the
     * current monotonic time, because transitionMonotonicMs is not exposed here. Negative counts
     * throw IllegalArgumentException in nativeOfflineRuntime before the planner is reached.
     */
    fun choose(
        policy: UserTransportPolicy,
        recipientConnected: Boolean,
        liveBleLinkCount: Int,
        localPeerReachable: Boolean = false,
        queueDepth: Int = 0,
        deliveryAcksReceived: Long = 0,
        contentClass: ContentClass,
        byteCount: Long,
        asynchronousDeliveryAllowed: Boolean = true,
        allowMeteredOverride: Boolean = false,
    ): RouteDecision = choose(
        policy = policy,
        runtime = nativeOfflineRuntime(
            recipientConnected = recipientConnected,
            liveBleLinkCount = liveBleLinkCount,
            localPeerReachable = localPeerReachable,
            queueDepth = queueDepth,
            deliveryAcksReceived = deliveryAcksReceived,
        ),
        contentClass = contentClass,
        byteCount = byteCount,
        asynchronousDeliveryAllowed = asynchronousDeliveryAllowed,
        allowMeteredOverride = allowMeteredOverride,
    )

    fun choose(
        policy: UserTransportPolicy,
        runtime: AuthenticatedRouteRuntimeSnapshot,
        contentClass: ContentClass,
        byteCount: Long,
        asynchronousDeliveryAllowed: Boolean = true,
        allowMeteredOverride: Boolean = false,
    ): RouteDecision {
        // Rejects negative sizes before the planner sees them; zero bytes is accepted.
        require(byteCount >= 0) { "byteCount must be non-negative" }

        // Policy, network and request are forwarded as given, so the chosen transport and
        // disposition come entirely from the planner.
        return planner.choose(
            policy = policy,
            network = runtime.toNetworkSnapshot(),
            request = RouteRequest(
                contentClass = contentClass,
                byteCount = byteCount,
                asynchronousDeliveryAllowed = asynchronousDeliveryAllowed,
                allowMeteredOverride = allowMeteredOverride,
            ),
        )
    }

    /** Snapshot of the native offline host/channel state. */
    fun nativeOfflineRuntime(
        recipientConnected: Boolean,
        liveBleLinkCount: Int,
        localPeerReachable: Boolean = false,
        queueDepth: Int = 0,
        deliveryAcksReceived: Long = 0,
        transitionMonotonicMs: Long = monotonicNowMs(),
    ): AuthenticatedRouteRuntimeSnapshot {
        // Every counter is checked before any route state is built, so a bad value throws and no
        // partial snapshot is returned.
        require(liveBleLinkCount >= 0) { "liveBleLinkCount must be non-negative" }
        require(queueDepth >= 0) { "queueDepth must be non-negative" }
        require(deliveryAcksReceived >= 0) { "deliveryAcksReceived must be non-negative" }

        // A connected recipient counts as an active BLE path even with zero live links.
        val bleActive = recipientConnected || liveBleLinkCount > 0
        // Courier is ready only when BLE is active through live links while the recipient itself
        // is not connected. With recipientConnected=false and 2 links, BLE and COURIER are both
        // ready. With recipientConnected=true, BLE is ready and COURIER is not. With false and 0
        // links, both are down.
        val courierEligible = bleActive && !recipientConnected

        // All three routes share the same queue depth, ack count and timestamp. Each route's
        // connected, authenticated and reachable flags come from one boolean, so a route is either
        // fully up or fully down. LAN depends only on localPeerReachable.
        return AuthenticatedRouteRuntimeSnapshot(
            routes = listOf(
                runtimeState(
                    transport = TransportKind.LOCAL_LAN,
                    connectionToken = NATIVE_LAN_TOKEN,
                    identityVerified = localPeerReachable,
                    e2eeHandshakeVerified = localPeerReachable,
                    physicalPath = localPeerReachable,
                    queueDepth = queueDepth,
                    deliveryAcksReceived = deliveryAcksReceived,
                    transitionMonotonicMs = transitionMonotonicMs,
                ),
                runtimeState(
                    transport = TransportKind.BLE,
                    connectionToken = NATIVE_BLE_TOKEN,
                    identityVerified = bleActive,
                    e2eeHandshakeVerified = bleActive,
                    physicalPath = bleActive,
                    queueDepth = queueDepth,
                    deliveryAcksReceived = deliveryAcksReceived,
                    transitionMonotonicMs = transitionMonotonicMs,
                ),
                runtimeState(
                    transport = TransportKind.COURIER,
                    connectionToken = NATIVE_COURIER_TOKEN,
                    identityVerified = courierEligible,
                    e2eeHandshakeVerified = courierEligible,
                    physicalPath = courierEligible,
                    queueDepth = queueDepth,
                    deliveryAcksReceived = deliveryAcksReceived,
                    transitionMonotonicMs = transitionMonotonicMs,
                ),
            ),
        )
    }

    /**
     * Without a runtime snapshot this checks only the disposition and that the transport is one of
     * the three native kinds. A null transport fails the membership test, so the result is false.
     */
    fun mayStartFileTransfer(decision: RouteDecision): Boolean =
        decision.disposition == RouteDisposition.ACTIVE &&
            decision.transport in setOf(
                TransportKind.LOCAL_LAN,
                TransportKind.BLE,
                TransportKind.COURIER,
            )

    /**
     * Checks the decision against the current transport readiness in [runtime], so a route that
     * has gone away since the decision was made is not used for I/O.
     */
    fun mayStartFileTransfer(
        decision: RouteDecision,
        runtime: AuthenticatedRouteRuntimeSnapshot,
    ): Boolean =
        decision.disposition == RouteDisposition.ACTIVE &&
            decision.transport?.let(runtime::isRouteReady) == true

    /**
     * Capability and consent are always reported as granted, and both I/O results start as IDLE.
     * The two trailing positional arguments both receive the same 10-second timeout.
     */
    private fun runtimeState(
        transport: TransportKind,
        connectionToken: Long,
        identityVerified: Boolean,
        e2eeHandshakeVerified: Boolean,
        physicalPath: Boolean,
        queueDepth: Int,
        deliveryAcksReceived: Long,
        transitionMonotonicMs: Long,
    ): AuthenticatedRouteState =
        AuthenticatedRouteState(
            transport = transport,
            attachToken = connectionToken,
            capabilityAvailable = true,
            consentGranted = true,
            connected = identityVerified,
            authenticated = e2eeHandshakeVerified,
            reachable = physicalPath,
            transitionMonotonicMs = transitionMonotonicMs,
            queueDepth = queueDepth,
            deliveryAcksReceived = deliveryAcksReceived,
            lastSendResult = RouteIoResult.IDLE,
            lastReceiveResult = RouteIoResult.IDLE,
            ROUTE_IO_TIMEOUT_MS,
            ROUTE_IO_TIMEOUT_MS,
        )

    private companion object {
        // One fixed attach token per transport, so snapshots built at different times carry the
        // same token for the same route.
        const val NATIVE_LAN_TOKEN = 1L
        const val NATIVE_BLE_TOKEN = 2L
        const val NATIVE_COURIER_TOKEN = 3L
        const val ROUTE_IO_TIMEOUT_MS = 10_000L
        // Captured once when the companion initializes; monotonicNowMs measures from this point.
        val PROCESS_START_NANOS = System.nanoTime()

        /** Monotonic milliseconds since this native runtime process started. */
        fun monotonicNowMs(): Long {
            // Elapsed nanoseconds are clamped at zero before integer division, so the result is
            // never negative. For example, 2,500,000 ns elapsed gives 2 ms.
            return ((System.nanoTime() - PROCESS_START_NANOS).coerceAtLeast(0L)) / 1_000_000L
        }
    }
}
