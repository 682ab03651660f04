/*
 * Requests an email code on the IO dispatcher, then advances the login step with the returned
 * request id, clears message and reports the address the code was sent to.
 */
package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.sync.AccountApi
import app.renbero.sync.LoginStep as AccountStep
import app.renbero.sync.AccountUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SendCode(
    repository: AccountApi,
    email: String,
    state: MutableState<AccountStep>,
    message: MutableState<String>,
    vaultId: MutableState<String?>,
    reactions: MutableState<Boolean>,
) {
    try {
        val dispatchers = Dispatchers.IO
        val request = withContext(dispatchers) {
            repository.requestEmailCode(email = email)
        }
        state.value = AccountUtils.createCodeRequestStep(
            state.value,
            email,
            request.requestId,
        )
        message.value = ""
        vaultId.value = "Код отправлен на $email."
    } catch (error: Exception) {
        // On failure state and message keep their values; only vaultId shows the error.
        vaultId.value = errorMessageOf(error)
    } finally {
        // This runs on success and failure alike, so reactions never stays true.
        reactions.value = false
    }
}
