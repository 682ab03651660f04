/*
 * Retries delivery of one content item in the summary's circle through the messaging service. It
 * reports how many pending deliveries were queued, then bumps the refresh counter.
 */
package app.renbero.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.circle.CircleStateSummary

internal class RetryCircleMessage(
    private val app: RenbeRoApp,
    private val summary: CircleStateSummary,
    private val context: Context,
    private val statusState: MutableState<String?>,
    private val refreshState: MutableIntState,
) : (String) -> Unit {
    override fun invoke(contentId: String) {
        val result = app.circleMessagingService.retry(summary.circleId, contentId)
        statusState.value = context.getString(
            if (result.pending > 0 && result.queued == result.pending) {
                R.string.circles_message_retry_queued
            } else {
                R.string.circles_message_retry_partial
            },
            result.queued,
            result.pending,
        )
        refreshState.intValue += 1
    }
}
