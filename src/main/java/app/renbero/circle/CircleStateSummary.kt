/*
 * Holds a read-only snapshot of one circle's epoch, its member count and the epochs stored
 * locally.
 */
package app.renbero.circle

import app.renbero.shared.circle.CircleId

data class CircleStateSummary(
    val circleId: CircleId,
    val currentEpoch: Long,
    val memberCount: Int,
    val locallyAvailableEpochs: List<Long>,
)
