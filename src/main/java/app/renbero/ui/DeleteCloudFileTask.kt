/*
 * Builds a transfer session for one cloud file, prunes its stored blobs and reports how many were
 * removed. Local files are not touched. On failure the exception's message goes to progress
 * instead, and loading is cleared on both paths.
 */
package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.sync.AccountApi
import app.renbero.sync.pruneBlobs

suspend fun deleteCloudFileTask(
    fileId: String,
    keepVersions: MutableState<Boolean>,
    context: Context,
    app: RenbeRoApp,
    repository: AccountApi,
    status: MutableState<Boolean?>,
    progress: MutableState<String>,
    message: MutableState<String>,
    loading: MutableState<Boolean>
) {
    try {
        // keepVersions is read once here, so changing it later does not affect this deletion.
        val request = buildTransferSession(context, app, repository, status, fileId, keepVersions.value)
        // The returned count is put into the progress text; for example, 3 means three files were
        // removed from the cloud.
        val deleted: Int = pruneBlobs(request)
        progress.value = "\u0423\u0434\u0430\u043b\u0435\u043d\u043e \u0438\u0437 \u043e\u0431\u043b\u0430\u043a\u0430 \u0444\u0430\u0439\u043b\u043e\u0432: " +
            deleted +
            ". \u041d\u0430 \u044d\u0442\u043e\u043c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435 \u0444\u0430\u0439\u043b\u044b \u043e\u0441\u0442\u0430\u043b\u0438\u0441\u044c."
        // The message is cleared only on success, so after a failure it keeps its earlier value.
        message.value = ""
    } catch (e: Exception) {
        progress.value = e.errorMessageOf()
    } finally {
        loading.value = false
    }
}
