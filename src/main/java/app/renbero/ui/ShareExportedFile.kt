/*
 * Runs the export job for request.fileId on the IO dispatcher and, when it yields a file, records
 * it in mutableState and launches a chooser carrying a FileProvider URI to it. A failed export and
 * a failed launch both end in the errorFileShareFailed message in mutableState2; only a failed
 * launch deletes the exported copy and clears mutableState.
 */
package app.renbero.ui

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.transfer.ExternalShareExportJob
import app.renbero.file.IncomingTransferSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.MutableState
import java.io.File

/**
 * Exports the received file and offers it through the Android share sheet.
 *
 * The receiving app gets a read URI from FileProvider. If the chooser cannot be launched, the
 * exported copy is deleted again and an error message is shown.
 */
internal suspend fun shareExportedFile(
    scope: CoroutineScope,
    app: RenbeRoApp,
    request: IncomingTransferSummary,
    context: Context,
    mutableState: MutableState<File?>,
    rememberLauncher: ActivityResultLauncher<Intent>,
    mutableState2: MutableState<String?>,
) {
    // runCatching holds any Throwable from the export, so the error reaches the check at the end
    // instead of propagating.
    val kotlinResult =
        kotlin.runCatching {
            withContext(
                Dispatchers.IO,
                ExternalShareExportJob(app.fileService(), request.fileId),
            )
        }
    val file: File? = kotlinResult.getOrNull()
    if (file != null) {
        val uri = FileProvider.getUriForFile(context, "app.renbero.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply { type = request.detectedMime; putExtra(Intent.EXTRA_STREAM, uri); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        val sendEffect: ActivityResultLauncher<Intent> = rememberLauncher
        // The file is recorded before launching so the failure path below can clear it again.
        mutableState.value = file
        val kotlinResult2 =
            kotlin.runCatching {
                val intent2 = Intent.createChooser(intent, request.displayName)
                sendEffect.launch(intent2)
            }
        kotlinResult2.exceptionOrNull()?.let { error ->
            app.fileService().deleteExternalShareFile(file)
            mutableState.value = null
            // Falls back to the errorIdentityUnknown string when the throwable has no message.
            mutableState2.value = context.getString(R.string.errorFileShareFailed, error.message ?: context.getString(R.string.errorIdentityUnknown))
        }
    }
    // Non-null only when the export itself failed, because a successful export leaves no exception
    // here.
    kotlinResult.exceptionOrNull()?.let { error ->
        mutableState2.value = context.getString(R.string.errorFileShareFailed, error.message ?: context.getString(R.string.errorIdentityUnknown))
    }
}
