/*
 * Handles the create-invite action as a plain callback. It asks the enrollment service for an
 * invite for the summarized circle and stores the result for the QR display. When the service
 * returns null, it sets a failure message, and it bumps refresh in both cases.
 */
package app.renbero.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.circle.ActiveCircleInvite
import app.renbero.circle.CircleStateSummary

internal class CirclesScreenInviteAction(
    private val app: RenbeRoApp,
    private val summary: CircleStateSummary,
    private val context: Context,
    private val inviteQr: MutableState<ActiveCircleInvite?>,
    private val status: MutableState<String?>,
    private val refresh: MutableIntState,
) : () -> Unit {

    override fun invoke() {
        inviteQr.value = app.circleEnrollmentService.createInvite(summary.circleId)
        // A successful invite leaves status as it was.
        if (inviteQr.value == null) status.value = context.getString(R.string.circles_invite_failed)
        refresh.intValue++
    }
}
