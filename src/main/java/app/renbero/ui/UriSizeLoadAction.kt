/*
 * Exports an incoming transfer's file to the given Uri on the IO dispatcher. It reports a saved or
 * save-failed status string through continuation.
 */
package app.renbero.ui

import android.content.Context
import android.net.Uri
import app.renbero.R
import app.renbero.transfer.FileExporter
import app.renbero.transfer.FileTransferService
import app.renbero.file.IncomingTransferSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UriSizeLoadAction(
    resolver: FileTransferService,
    request: IncomingTransferSummary,
    uri: Uri,
    continuation: (String) -> Unit,
    context: Context,
) {
    // Any exception thrown while creating the FileExporter is captured in result instead of
    // propagating.
    val result = runCatching { withContext(Dispatchers.IO) { FileExporter(resolver, request.fileId, uri) } }
    if (result.isSuccess) {
        continuation(context.getString(R.string.file_status_saved))
    }
    // A null error message becomes an empty string in the failure text.
    result.exceptionOrNull()?.let { error ->
        continuation(
            context.getString(R.string.file_status_save_failed, error.message.orEmpty()),
        )
    }
}
