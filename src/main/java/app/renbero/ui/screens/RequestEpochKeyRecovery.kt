/*
 * Requests epoch key recovery for the summary's circle through the enrollment service. It maps the
 * returned status to a message, publishes that message with the queued and target counts, then
 * bumps the refresh counter.
 */
package app.renbero.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.circle.CircleEpochKeyRecoveryRequestStatus
import app.renbero.circle.CircleStateSummary

internal class RequestEpochKeyRecovery(
    private val app: RenbeRoApp,
    private val summary: CircleStateSummary,
    private val context: Context,
    private val statusState: MutableState<String?>,
    private val refreshState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        val result = app.circleEnrollmentService.requestEpochKeyRecovery(summary.circleId)
        val status = result.status
        // This when is an expression over an enum with no else branch, so it must name every
        // constant. A new status without a branch here stops compilation.
        val messageRes = when (status) {
            CircleEpochKeyRecoveryRequestStatus.QUEUED -> R.string.circles_epoch_key_request_queued
            CircleEpochKeyRecoveryRequestStatus.DELIVERY_PARTIAL -> R.string.circles_epoch_key_request_partial
            CircleEpochKeyRecoveryRequestStatus.ALREADY_AVAILABLE -> R.string.circles_epoch_key_request_already_available
            CircleEpochKeyRecoveryRequestStatus.NOT_A_CURRENT_DEVICE -> R.string.circles_epoch_key_request_not_current
            CircleEpochKeyRecoveryRequestStatus.NO_ADMIN_DEVICE -> R.string.circles_epoch_key_request_no_admin
            CircleEpochKeyRecoveryRequestStatus.STORAGE_UNAVAILABLE -> R.string.circles_epoch_key_request_storage_failed
        }
        // Every message gets the queued and targets counts as format arguments, in that order. A
        // string that doesn't use them is still fine, because String.format ignores extra
        // arguments.
        statusState.value = context.getString(messageRes, result.queued, result.targets)
        refreshState.intValue += 1
    }
}
