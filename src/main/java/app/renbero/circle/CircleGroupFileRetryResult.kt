/*
 * Carries two counts, queued and pending, describing a group file retry.
 */
package app.renbero.circle

data class CircleGroupFileRetryResult(
    val queued: Int,
    val pending: Int,
)
