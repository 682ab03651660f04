/*
 * Records which member of the summary's circle is pending removal by storing the circle id and
 * member as a pair. It removes nothing itself.
 */
package app.renbero.ui.screens

import androidx.compose.runtime.MutableState
import app.renbero.circle.CircleMemberSummary
import app.renbero.circle.CircleStateSummary
import app.renbero.shared.circle.CircleId

internal class MemberRemovalRequest(
    private val summary: CircleStateSummary,
    private val pendingRemovalState: MutableState<Pair<CircleId, CircleMemberSummary>?>,
) : (CircleMemberSummary) -> Unit {
    override fun invoke(member: CircleMemberSummary) {
        // Overwrites any earlier pending pair, so only the latest request is kept.
        pendingRemovalState.value = summary.circleId to member
    }
}
