/*
 * Retries sending one logical file in the summary's circle through the group file service. It
 * shows a queued or partial message carrying both counts, then bumps the refresh counter.
 */
package app.renbero.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.circle.CircleStateSummary

internal class RetryGroupFile(
    private val app: RenbeRoApp,
    private val summary: CircleStateSummary,
    private val context: Context,
    private val statusState: MutableState<String?>,
    private val refreshState: MutableIntState,
) : (String) -> Unit {
    override fun invoke(logicalFileId: String) {
        val result = app.circleGroupFileService.retry(summary.circleId, logicalFileId)
        statusState.value = context.getString(
            if (result.pending > 0 && result.queued == result.pending) {
                R.string.circles_file_retry_queued
            } else {
                R.string.circles_file_retry_partial
            },
            result.queued,
            result.pending,
        )
        refreshState.intValue += 1
    }
}
