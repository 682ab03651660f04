/*
 * Planning result: a plan, or a rejection reason plus the route, null if rejected before routing.
 */
package app.renbero.mesh

import app.renbero.shared.routing.RouteDecision

sealed interface PrivateDeliveryOutcome {
    data class Planned(val plan: PrivateDeliveryPlan) : PrivateDeliveryOutcome
    data class Rejected(
        val reason: PrivateDeliveryRejection,
        val route: RouteDecision? = null
    ) : PrivateDeliveryOutcome
}
