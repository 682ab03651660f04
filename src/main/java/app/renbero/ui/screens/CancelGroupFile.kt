/*
 * Cancels one logical file in the summary's circle through the group file service, reports the
 * outcome as a status string, then increments the refresh counter. The circle always comes from
 * the summary captured at construction.
 */
package app.renbero.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.circle.CircleStateSummary

internal class CancelGroupFile(
    private val app: RenbeRoApp,
    private val summary: CircleStateSummary,
    private val context: Context,
    private val statusState: MutableState<String?>,
    private val refreshState: MutableIntState,
) : (String) -> Unit {
    override fun invoke(logicalFileId: String) {
        val result = app.circleGroupFileService.cancel(summary.circleId, logicalFileId)
        // The cancelled and notified counts from the result fill the string's two format
        // arguments, in that order.
        statusState.value = context.getString(
            R.string.circles_file_cancelled,
            result.cancelled,
            result.notified,
        )
        refreshState.intValue += 1
    }
}
