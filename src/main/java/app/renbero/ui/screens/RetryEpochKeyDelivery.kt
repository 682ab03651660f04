/*
 * Retries epoch key delivery for the summary's circle through the enrollment service. It reports
 * queued against pending counts, then increments the refresh counter.
 */
package app.renbero.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.circle.CircleStateSummary

internal class RetryEpochKeyDelivery(
    private val app: RenbeRoApp,
    private val summary: CircleStateSummary,
    private val context: Context,
    private val statusState: MutableState<String?>,
    private val refreshState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        val result = app.circleEnrollmentService.retryEpochKeyDelivery(summary.circleId)
        statusState.value = context.getString(
            if (result.pending > 0 && result.queued == result.pending) {
                R.string.circles_epoch_key_retry_queued
            } else {
                R.string.circles_epoch_key_retry_partial
            },
            result.queued,
            result.pending,
        )
        refreshState.intValue += 1
    }
}
