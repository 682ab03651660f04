/*
 * Holds two counts from cancelling a group file: notified and cancelled.
 */
package app.renbero.circle

data class CircleGroupFileCancelResult(
    val notified: Int,
    val cancelled: Int
)
