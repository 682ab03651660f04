/*
 * Sends text to the summary's circle through the messaging service, shows the result's message as
 * status and bumps the refresh counter. It returns true only for a sent or partly delivered
 * result.
 */
package app.renbero.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.circle.CircleMessageSendResult
import app.renbero.circle.CircleStateSummary

internal class SendCircleText(
    private val app: RenbeRoApp,
    private val summary: CircleStateSummary,
    private val context: Context,
    private val statusState: MutableState<String?>,
    private val refreshState: MutableIntState,
) : (String) -> Boolean {
    override fun invoke(value: String): Boolean {
        val result = app.circleMessagingService.sendText(summary.circleId, value)
        // The text for every result comes from messageResource() on the result itself, so no
        // mapping lives here.
        statusState.value = context.getString(result.messageResource())
        refreshState.intValue += 1
        // DELIVERY_PARTIAL counts as success here just like SENT, and every other result returns
        // false.
        return result == CircleMessageSendResult.SENT ||
            result == CircleMessageSendResult.DELIVERY_PARTIAL
    }
}
