/*
 * Saves a picked file for a circle request through the app's circle index store. It then turns the
 * returned CircleGroupFileResult into a localized message, publishes that message, and bumps the
 * progress counter so observers see the text before the count changes.
 */
package app.renbero.ui

import android.content.Context
import android.net.Uri
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.circle.CircleGroupFileResult
import app.renbero.trust.CounterState
import app.renbero.trust.MutableState
import app.circle.CircleId2

internal suspend fun circleFileResult(
    app: RenbeRoApp,
    fileRequest: CircleId2,
    fileUri: Uri,
    context: Context,
    messageState: MutableState<String>,
    progressCounter: CounterState,
) {
    val r = app.circleIndexStore().storeGroupFile(fileRequest, fileUri)
    val res =
        when (r) {
            CircleGroupFileResult.TOO_LARGE -> context.getString(R.string.circle_file_too_large)
            CircleGroupFileResult.FAILED -> context.getString(R.string.circle_file_save_failed)
            CircleGroupFileResult.NO_FILE_ACCESS -> context.getString(R.string.circle_no_file_access)
            CircleGroupFileResult.STORED_LOCAL -> context.getString(R.string.private_circle_file_sent)
        }
    messageState.value = res
    // The count goes up only after the message is set, whatever the result; for example a counter
    // at 3 becomes 4.
    setCounter(progressCounter, progressCounter.value + 1)
}
