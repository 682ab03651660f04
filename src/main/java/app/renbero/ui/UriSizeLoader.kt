package app.renbero.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.transfer.FileExporter
import app.renbero.file.IncomingTransferSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the export off the main thread and reports the outcome as a localized message in
 * resultState; callers observe resultState rather than a return value.
 */
private suspend fun CoroutineScope.UriSizeLoader(
    app: RenbeRoApp,
    request: IncomingTransferSummary,
    uri: Uri,
    resultState: MutableState<String>,
) {
    // Any failure, including a failing fileService() lookup, becomes an error message with the
    // exception text, or an empty detail when the message is null.
    val result = runCatching {
        val fileService = app.fileTransferService()
        val fileId = request.fileId
        withContext(Dispatchers.IO) { FileExporter(fileService, fileId, uri) }
    }
    result.onSuccess { resultState.value = app.getString(R.string.file_saved_success) }
        .onFailure { resultState.value = app.getString(R.string.errorSaveFile, it.message.orEmpty()) }
}
