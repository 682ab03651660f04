/*
 * Outcome of a key recovery request, with queued and targeted delivery counts.
 */
package app.renbero.circle

data class CircleEpochKeyRecoveryRequestResult(
    val status: CircleEpochKeyRecoveryRequestStatus,
    val queued: Int,
    val targets: Int
)
