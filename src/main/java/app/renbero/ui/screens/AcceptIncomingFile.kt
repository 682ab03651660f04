/*
 * Click handler that asks the group file service to accept an incoming file by id and writes a
 * queued or failed message into the status state.
 */
package app.renbero.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.R

internal class AcceptIncomingFile(
    private val context: Context,
    private val app: RenbeRoApp,
    private val statusState: MutableState<String?>,
    private val refreshState: MutableIntState,
) : (String) -> Unit {
    override fun invoke(fileId: String) {
        statusState.value = context.getString(
            if (app.circleGroupFileService.acceptIncoming(fileId)) {
                R.string.circles_file_accept_queued
            } else {
                R.string.circles_file_accept_failed
            },
        )
        // The counter rises even when the accept fails, so readers of it see a new value either
        // way.
        refreshState.intValue += 1
    }
}
