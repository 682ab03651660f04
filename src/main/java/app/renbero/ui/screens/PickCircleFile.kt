/*
 * Starts a file pick for the summary's circle. The circle id is written before the launch, so the
 * state already holds it when the picker is opened.
 */
package app.renbero.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import app.renbero.circle.CircleStateSummary
import app.renbero.shared.circle.CircleId

internal class PickCircleFile(
    private val summary: CircleStateSummary,
    private val filePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val fileCircleState: MutableState<CircleId?>,
) : () -> Unit {
    override fun invoke() {
        fileCircleState.value = summary.circleId
        filePicker.launch("*/*")
    }
}
