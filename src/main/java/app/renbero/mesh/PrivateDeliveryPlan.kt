/*
 * Chosen route with the content class and queue class derived from the delivery kind.
 */
package app.renbero.mesh

import app.renbero.shared.core.QueueClass
import app.renbero.shared.routing.ContentClass
import app.renbero.shared.routing.RouteDecision

data class PrivateDeliveryPlan(
    val route: RouteDecision,
    val contentClass: ContentClass,
    val queueClass: QueueClass
)
