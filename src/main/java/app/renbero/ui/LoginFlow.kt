/*
 * Logs in with a password through the account API, then reloads account status, devices and
 * pairings into Compose state, reporting success or the error text through the message state.
 */
package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.sync.AccountApi
import app.renbero.sync.AndroidAccountDevice
import app.renbero.sync.AndroidAccountPairing
import app.renbero.sync.AndroidAccountStatus
import app.renbero.sync.EmptyState
import app.renbero.sync.EnterPasswordStep
import app.renbero.sync.LoginStep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loginFlow(
    repository: AccountApi,
    config: EnterPasswordStep,
    inputState: MutableState<String>,
    nicknameState: MutableState<String>,
    resultState: MutableState<LoginStep>,
    deviceState: MutableState<AndroidAccountStatus>,
    tempDeviceState: MutableState<List<AndroidAccountDevice>>,
    listState: MutableState<List<AndroidAccountPairing>>,
    messageState: MutableState<String>,
    completionFlag: MutableState<Boolean>,
) {
    try {
        val accountId = config.accountId
        val create = !config.create
        // The password goes on as a char array; the input field is cleared only after loginAttempt
        // returns without throwing.
        val cs = inputState.value.toCharArray()
        val value = nicknameState.value
        withContext(Dispatchers.IO) {
            repository.loginAttempt(value, cs, create, accountId)
        }
        inputState.value = ""
        resultState.value = EmptyState.INSTANCE
        deviceState.value = withContext(Dispatchers.IO) { repository.accountStatus() }
        tempDeviceState.value = repository.fetchDevices()
        // Pairings load only when status is authenticated and has an accountId; otherwise the list
        // becomes empty.
        listState.value = deviceState.value.accountId?.takeIf { deviceState.value.authenticated }?.let { repository.listDevicePairings(it) } ?: emptyList()
        messageState.value = "Вход выполнен. Пароль остался на устройстве."
    } catch (e: Exception) {
        messageState.value = errorMessageOf(e)
    } finally {
        // Runs on success and after any caught Exception, so the flag is reset either way.
        completionFlag.writeFlag(false)
    }
}
