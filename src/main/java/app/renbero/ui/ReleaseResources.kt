/*
 * Reads a prepared file payload on the IO dispatcher, builds a media resource from it on the
 * Default dispatcher, and publishes the result only if the selected transfer still matches.
 */
package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.R
import app.renbero.file.IncomingTransferSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun ReleaseResources(
    currentUserId: String,
    app: RenbeRoApp,
    message: IncomingTransferSummary,
    state: MutableState<IncomingTransferSummary?>,
    account: MutableState<ClosableResource?>,
    mode: MutableState<String?>,
    vaultId: MutableState<Boolean>,
) {
    // runCatching covers both steps, so read and prepare errors reach the same onFailure branch.
    val media = runCatching {
        val payload = withContext(Dispatchers.IO) { app.fileTransferService().readPreparedPayload(message.fileId) }
        val dispatchers = Dispatchers.Default
        withContext(dispatchers) { MediaPayload.prepareMediaPayload(payload) }
    }
    // If the selection is null or its fileId differs, the result is stale: the resource is closed,
    // and no state is changed.
    if (state.value?.fileId == currentUserId) {
        media.onSuccess { account.value = it }
        media.onFailure { mode.value = it.message ?: app.getString(R.string.error_media_preview) }
        vaultId.value = false
    } else {
        // The selection changed meanwhile: release the prepared resource
        media.getOrNull()?.close()
    }
}
