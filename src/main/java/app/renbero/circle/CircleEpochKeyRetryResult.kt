/*
 * Counts from a key retry pass: deliveries queued versus still pending.
 */
package app.renbero.circle

data class CircleEpochKeyRetryResult(
    val queued: Int,
    val pending: Int
)
