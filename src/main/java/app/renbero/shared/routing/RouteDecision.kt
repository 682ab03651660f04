/*
 * Routing result: the chosen transport, the deciding reason, and every reason recorded in order.
 */
package app.renbero.shared.routing

data class RouteDecision(
    val disposition: RouteDisposition,
    val transport: TransportKind?,
    val reason: RouteReason,
    val considered: List<RouteReason>
) {
    init {
        // A transport is required for ACTIVE and forbidden otherwise.
        require((disposition == RouteDisposition.ACTIVE) == (transport != null)) {
            "Only active decisions may contain a selected transport"
        }
    }
}
