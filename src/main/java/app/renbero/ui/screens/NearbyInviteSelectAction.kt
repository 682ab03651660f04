/*
 * Click handler for one nearby invite. It stores the discovered invite together with its
 * enrollment candidate as the selected pair, then resets the SAS text state, so each selection
 * starts with fresh input.
 */
package app.renbero.ui.screens

import androidx.compose.runtime.MutableState

import app.renbero.circle.CircleEnrollmentCandidate
import app.renbero.mesh.DiscoveredCircleInvite

private class NearbyInviteSelectAction(
    private val discovered: DiscoveredCircleInvite,
    private val candidate: CircleEnrollmentCandidate,
    private val selected: MutableState<Pair<DiscoveredCircleInvite, CircleEnrollmentCandidate>?>,
    private val sas: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setNearbyInviteSelected(selected, discovered to candidate)
        // Resetting after selecting keeps SAS text typed for an earlier invite from carrying over.
        setNearbyInviteSas(sas, "")
    }
}
