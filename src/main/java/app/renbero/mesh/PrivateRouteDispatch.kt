package app.renbero.mesh

import app.renbero.shared.routing.TransportKind

class PrivateRouteDispatch {
    /**
     * Resolves a planned private route without reporting success before the
     * selected transport has been attempted. A LAN miss can explicitly request
     * one route-policy replan, but the replan may only advance to BLE or
     * Courier. This prevents WiFi->WiFi recursion and prevents quiet fallback to
     * any other transport.
     */
    fun resolve(
        initial: PrivateDeliveryPlan,
        sendLocalLan: (() -> Boolean)?,
        allowMeshTransport: Boolean = true,
        replanWithoutLan: () -> PrivateDeliveryPlan?
    ): PrivateRouteResolution {
        // Any transport other than BLE, Courier or LAN is rejected outright.
        return when (initial.route.transport) {
            TransportKind.BLE,
            TransportKind.COURIER -> if (allowMeshTransport) {
                PrivateRouteResolution.SendOverMesh(initial)
            } else {
                PrivateRouteResolution.Rejected
            }
            TransportKind.LOCAL_LAN -> {
                // A missing sender or a thrown exception counts as a LAN miss, not a failure to
                // propagate.
                val directAccepted = sendLocalLan?.let { send ->
                    runCatching { send() }.getOrDefault(false)
                } ?: false
                if (directAccepted) {
                    PrivateRouteResolution.DeliveredDirect
                } else if (!allowMeshTransport) {
                    PrivateRouteResolution.Rejected
                } else {
                    // The replan is called at most once and its result is not replanned again.
                    val fallback = replanWithoutLan() ?: return PrivateRouteResolution.Rejected
                    // A fallback that picks LAN or any other transport is rejected rather than
                    // followed.
                    when (fallback.route.transport) {
                        TransportKind.BLE,
                        TransportKind.COURIER -> PrivateRouteResolution.SendOverMesh(fallback)
                        else -> PrivateRouteResolution.Rejected
                    }
                }
            }
            else -> PrivateRouteResolution.Rejected
        }
    }
}
