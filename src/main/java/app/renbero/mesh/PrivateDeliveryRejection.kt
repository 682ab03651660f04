/*
 * Reasons the coordinator refuses a delivery; only INVALID_REQUEST comes without a route.
 */
package app.renbero.mesh

enum class PrivateDeliveryRejection {
    INVALID_REQUEST,
    CAPABILITY_MISMATCH,
    ROUTE_TRANSPORT_NOT_NEGOTIATED,
    FILE_ROUTE_NOT_ACTIVE
}
