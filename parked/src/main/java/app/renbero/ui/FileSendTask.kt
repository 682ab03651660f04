/*
 * Sends a file through the app's file-transfer service and writes one status line into statusText.
 * On success the line names the offer's display name; on failure it holds the exception message,
 * or the temporary-error text when the message is null.
 */
package app.renbero.ui

import app.renbero.RenbeRoApp
import app.renbero.R
import androidx.compose.runtime.MutableState
import java.io.File

private suspend fun fileSendTask(
  app: RenbeRoApp,
  file: File,
  fileName: String,
  context: android.content.Context,
  statusText: MutableState<String?>,
) {
    val action = runCatching { app.fileTransfers().sendFile(file, fileName) }
    action.onSuccess { offer ->
        statusText.value = context.getString(
            R.string.file_send_send_status,
            offer.displayName,
        )
    }
    action.onFailure { exception ->
        statusText.value = context.getString(
            R.string.file_send_failure_status,
            exception.message ?: context.getString(R.string.chat_error_temporary),
        )
    }
}
