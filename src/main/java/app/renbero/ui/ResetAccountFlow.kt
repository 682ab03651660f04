/*
 * Cancels a pending account reset, reloads account status on the IO dispatcher and reports the
 * outcome as status text, resetting the done flag whether the calls succeed or throw.
 */
package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.sync.AccountApi
import app.renbero.sync.AndroidAccountStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resetAccountFlow(
    repository: AccountApi,
    statusState: MutableState<String?>,
    deviceState: MutableState<AndroidAccountStatus>,
    doneState: MutableState<Boolean>,
) {
    try {
        repository.cancelAccountReset()
        deviceState.value = withContext(Dispatchers.IO) { repository.accountStatus() }
        statusState.value = "Сброс аккаунта отменён."
    } catch (e: Exception) {
        statusState.value = errorMessageOf(e)
    } finally {
        doneState.writeFlag(false)
    }
}
