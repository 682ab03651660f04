/*
 * Loads the prepared payload for one transfer id off the main thread and opens it as a
 * SecureMediaBuffer, capturing any failure instead of throwing. The outcome is applied only if
 * that id is still the selected transfer.
 */
package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.renbero.file.IncomingTransferSummary

class SessionStateLoader(
    private val accountId: String,
    private val chatApp: RenbeRoApp,
    private val accountState: MutableState<IncomingTransferSummary?>,
    private val sessionState: MutableState<SecureMediaBuffer?>,
    private val errorState: MutableState<String?>,
    private val busyState: MutableState<Boolean>
) {
    suspend fun load() {
        val result = runCatching {
            val service = chatApp.fileTransferService()
            val payload = withContext(Dispatchers.IO) {
                service.readPreparedPayload(accountId)
            }
            SecureMediaBuffer.open(payload)
        }
        // A failure without a message falls back to a string resource; when the selection has
        // moved on, no state is touched, not even the busy flag.
        if (accountState.value?.fileId == accountId) {
            result.onSuccess { sessionState.value = it }
            result.onFailure { throwable ->
                errorState.value = throwable.message ?: chatApp.getString(R.string.private_preview_error)
            }
            busyState.value = false
        } else result.getOrNull()?.close() // the selection changed meanwhile, so the loaded buffer is released
    }
}
