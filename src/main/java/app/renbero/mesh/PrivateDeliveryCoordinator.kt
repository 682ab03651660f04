/*
 * Plans one private delivery. It first validates the request, then derives the content class,
 * queue class and product feature from the delivery kind. It asks the route binding for a route,
 * using a supplied runtime snapshot or one built from local link counters. The route is then
 * checked against negotiated capabilities and file-route activity. Every rejection after routing
 * carries the chosen route.
 */
package app.renbero.mesh

import app.renbero.shared.core.CapabilityAgreement
import app.renbero.shared.core.CapabilityNegotiator
import app.renbero.shared.core.DeviceCapabilities
import app.renbero.shared.core.ProductFeature
import app.renbero.shared.core.QueueClass
import app.renbero.shared.routing.AuthenticatedRouteRuntimeSnapshot
import app.renbero.shared.routing.ContentClass
import app.renbero.shared.routing.RouteDecision
import app.renbero.shared.routing.RouteDisposition
import app.renbero.shared.routing.UserTransportPolicy

class PrivateDeliveryCoordinator(
    private val routeBinding: ProductionRouteBinding = ProductionRouteBinding()
) {
    fun plan(
        kind: PrivateDeliveryKind,
        frameBytes: Int,
        routeByteCount: Long,
        fileBytes: Long? = null,
        localCapabilities: DeviceCapabilities,
        remoteCapabilities: DeviceCapabilities?,
        policy: UserTransportPolicy,
        recipientConnected: Boolean,
        liveBleLinkCount: Int,
        localPeerReachable: Boolean = false,
        routeRuntime: AuthenticatedRouteRuntimeSnapshot? = null,
        queueDepth: Int = 0,
        deliveryAcksReceived: Long = 0L
    ): PrivateDeliveryOutcome {
        // Because && binds tighter than ||, the fileBytes check applies only when a size is given,
        // and a null fileBytes passes. A zero frame, or any negative count or size, is rejected
        // before routing runs.
        if (frameBytes <= 0 || routeByteCount < 0L || liveBleLinkCount < 0 || queueDepth < 0 || deliveryAcksReceived < 0L || fileBytes != null && fileBytes < 0L) {
            return PrivateDeliveryOutcome.Rejected(PrivateDeliveryRejection.INVALID_REQUEST)
        }

        // FILE_CONTROL and FILE_CHUNK share a content class but get separate queue classes.
        // TRUST_CONTROL uses the CONTROL classes but negotiates the TEXT feature.
        val contentClass = when (kind) {
            PrivateDeliveryKind.CHAT -> ContentClass.TEXT
            PrivateDeliveryKind.FILE_CONTROL, PrivateDeliveryKind.FILE_CHUNK -> ContentClass.FILE_VIDEO
            PrivateDeliveryKind.CIRCLE_CONTROL, PrivateDeliveryKind.TRUST_CONTROL -> ContentClass.CONTROL
        }
        val queueClass = when (kind) {
            PrivateDeliveryKind.CHAT -> QueueClass.TEXT
            PrivateDeliveryKind.FILE_CONTROL -> QueueClass.FILE_CONTROL
            PrivateDeliveryKind.FILE_CHUNK -> QueueClass.FILE_CHUNK
            PrivateDeliveryKind.CIRCLE_CONTROL, PrivateDeliveryKind.TRUST_CONTROL -> QueueClass.CONTROL
        }
        val feature = when (kind) {
            PrivateDeliveryKind.CHAT -> ProductFeature.TEXT
            PrivateDeliveryKind.FILE_CONTROL, PrivateDeliveryKind.FILE_CHUNK -> ProductFeature.UNIVERSAL_FILES
            PrivateDeliveryKind.CIRCLE_CONTROL -> ProductFeature.CIRCLES
            PrivateDeliveryKind.TRUST_CONTROL -> ProductFeature.TEXT
        }
        // A caller-supplied snapshot wins, and the connection and link counters are used only to
        // build a fallback.
        val runtime = routeRuntime ?: routeBinding.nativeOfflineRuntime(
            recipientConnected = recipientConnected,
            liveBleLinkCount = liveBleLinkCount,
            localPeerReachable = localPeerReachable,
            queueDepth = queueDepth,
            deliveryAcksReceived = deliveryAcksReceived
        )

        val route = routeBinding.choose(policy, runtime, contentClass, routeByteCount)
        // With null remote capabilities, both negotiation checks are skipped and only the
        // file-route check below can reject.
        remoteCapabilities?.let { remote ->
            val agreement = CapabilityNegotiator.negotiate(localCapabilities, remote, setOf(feature))
            if (!CapabilityNegotiator.allows(agreement, feature, frameBytes, fileBytes)) {
                return PrivateDeliveryOutcome.Rejected(PrivateDeliveryRejection.CAPABILITY_MISMATCH, route)
            }
            // The cast throws ClassCastException if an agreement that passed allows is not
            // Accepted.
            val accepted = agreement as CapabilityAgreement.Accepted
            // Only an ACTIVE route must use a negotiated transport; routes with other dispositions
            // pass this check unchanged.
            if (route.disposition == RouteDisposition.ACTIVE && route.transport !in accepted.transports) {
                return PrivateDeliveryOutcome.Rejected(PrivateDeliveryRejection.ROUTE_TRANSPORT_NOT_NEGOTIATED, route)
            }
        }

        val requiresActiveFileRoute = kind == PrivateDeliveryKind.FILE_CONTROL || kind == PrivateDeliveryKind.FILE_CHUNK
        // File kinds need this check even when remote capabilities are unknown, and it is judged
        // against the same runtime used for routing.
        if (requiresActiveFileRoute && !routeBinding.mayStartFileTransfer(route, runtime)) {
            return PrivateDeliveryOutcome.Rejected(PrivateDeliveryRejection.FILE_ROUTE_NOT_ACTIVE, route)
        }

        return PrivateDeliveryOutcome.Planned(
            PrivateDeliveryPlan(
                route = route,
                contentClass = contentClass,
                queueClass = queueClass
            )
        )
    }
}
