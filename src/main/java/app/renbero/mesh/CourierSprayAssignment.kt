/*
 * Pairs a courier carrier with the spray copies it may hand on.
 */
package app.renbero.mesh

data class CourierSprayAssignment<T>(
    val carrier: T,
    val copiesLeft: Int,
)
