/*
 * Dispatch outcome: a plan to send over mesh, a direct LAN delivery, or a rejection.
 */
package app.renbero.mesh

sealed interface PrivateRouteResolution {
    data class SendOverMesh(val plan: PrivateDeliveryPlan) : PrivateRouteResolution
    data object DeliveredDirect : PrivateRouteResolution
    data object Rejected : PrivateRouteResolution
}
