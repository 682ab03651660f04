/*
 * Approves a device pairing for chatId on the IO dispatcher and stores the returned list in
 * devicesState. It then reloads the pairings into membersState and reports the status. If approval
 * throws, both lists stay unchanged and the error text is shown.
 */
package app.renbero.ui

import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import app.renbero.sync.AccountApi
import app.renbero.sync.AndroidAccountPairing
import app.renbero.sync.ApproveDevicePairingCoroutine
import androidx.compose.runtime.MutableState

internal suspend fun deviceConnect(
    repository: AccountApi,
    chatId: String,
    deviceSource: AndroidAccountPairing,
    devicesState: MutableState<List<Any>>,
    membersState: MutableState<List<Any>>,
    statusMessage: MutableState<String>,
    loadingFlag: MutableState<Boolean>,
) {
    try {
        devicesState.value = withContext(Dispatchers.IO) {
            repository.approveDevicePairing(chatId, deviceSource)
        }

        membersState.value = repository.listDevicePairings(chatId)

        statusMessage.value = "Устройство подключено как участник."
    } catch (e: Exception) {
        statusMessage.value = errorMessageOf(e)
    } finally {
        // The flag is cleared on success and after an exception alike.
        loadingFlag.writeFlag(false)
    }
}
