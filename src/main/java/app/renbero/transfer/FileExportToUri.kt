package app.renbero.transfer

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * FileExporter, as the later code calls it: writes a received file's verified clear bytes into the
 * document the user chose and returns how many bytes were written. The built manager's
 * exportForShare makes the clear copy (only a completed, authenticated file); it is copied into the
 * destination through the app's resolver and deleted again, whatever happens.
 */
suspend fun FileExporter(service: FileTransferService, fileId: String, destination: Uri): Long {
    // The file id is passed as the copy's name as well.
    val copy = service.manager.exportForShare(fileId, fileId)
    try {
        return withContext(Dispatchers.IO) {
            // Mode "w" writes the document from its start; a null stream throws
            // IllegalArgumentException, and the copy is still deleted.
            val output = requireNotNull(service.contentResolver.openOutputStream(destination, "w")) { "cannot open destination" }
            output.use { out -> copy.inputStream().use { it.copyTo(out) } }
        }
    } finally {
        // Runs on success, failure and cancellation, so the clear copy is deleted on every path.
        copy.delete()
    }
}
