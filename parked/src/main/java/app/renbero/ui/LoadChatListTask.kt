/*
 * Loads the account status, then uses it to decide which further account calls are worth making,
 * and publishes each result into its own Compose state as it arrives. Status comes first, then the
 * device list, then an optional device refresh, the connection list and an optional data sync.
 * Later steps read the states written by earlier ones, so this order must be kept. One catch
 * covers every call, and the loading flag is cleared whatever happens.
 */
package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.sync.AccountApi
import app.renbero.sync.AndroidAccountDevice
import app.renbero.sync.AndroidAccountStatus

/** Загружает состояние аккаунта и список устройств. */
suspend fun loadChatListTask(
    repository: AccountApi,
    chatsState: MutableState<AndroidAccountStatus>,
    archivedState: MutableState<List<AndroidAccountDevice>>,
    connectedState: MutableState<List<Any>>,
    syncEnabledState: MutableState<Boolean>,
    cloudEnabledState: MutableState<Boolean>,
    backupEnabledState: MutableState<Boolean>,
    context: Context,
    app: RenbeRoApp,
    filesState: MutableState<Any?>,
    reportsState: MutableState<Any?>,
    hiddenState: MutableState<Any?>,
    prefsState: MutableState<Any?>,
    privacyState: MutableState<String>,
    keysState: MutableState<Any?>,
    statusState: MutableState<String>,
    loadingState: MutableState<Boolean>
) {
    // An exception from any step lands in the single catch, but states already written before the
    // failure keep their new values.
    try {
        chatsState.value = repository.fetchStatus()
        // When the account is not signed in, the device list is empty, so both active-device
        // checks below fail and neither the refresh nor the sync runs.
        archivedState.value = if (chatsState.value.signedIn) repository.listDevices() else emptyList()
        if (chatsState.value.accountId != null) {
            // This device must be registered and active on the account
            if (archivedState.value.any { it.deviceId == repository.currentDeviceId() && it.status == "active" }) {
                // accountId is read again from state here; it was checked for null just above
                // within the same call.
                repository.refreshDevice(chatsState.value.accountId!!)
            }
        }
        // The connections list is fetched only when there is an accountId and the account is
        // signed in; for example, an id with signedIn false gives an empty list without a server
        // call.
        connectedState.value = chatsState.value.accountId
            ?.takeIf { chatsState.value.signedIn }
            ?.let { repository.listConnections(it) }
            ?: emptyList()
        // The sync runs only if at least one of the three toggles is on and this device is listed
        // as active, and the account id is passed as its last argument.
        chatsState.value.accountId
            ?.takeIf {
                (syncEnabledState.value || cloudEnabledState.value || backupEnabledState.value) &&
                    archivedState.value.any { it.deviceId == repository.currentDeviceId() && it.status == "active" }
            }
            ?.let {
                syncAccountData(
                    context, app, repository, cloudEnabledState, backupEnabledState, filesState,
                    reportsState, hiddenState, prefsState, privacyState, keysState, it
                )
            }
        // The status text depends only on signedIn and is set only after every earlier call has
        // succeeded.
        statusState.value = if (chatsState.value.signedIn)
            "\u0412\u0445\u043e\u0434 \u0430\u043a\u0442\u0438\u0432\u0435\u043d. \u041f\u0440\u0438\u0432\u0430\u0442\u043d\u044b\u0435 \u043a\u043b\u044e\u0447\u0438 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430 \u043d\u0435 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u043b\u0438\u0441\u044c \u043d\u0430 \u0441\u0435\u0440\u0432\u0435\u0440."
        else
            "\u0410\u043a\u043a\u0430\u0443\u043d\u0442 \u043c\u043e\u0436\u043d\u043e \u0441\u043e\u0437\u0434\u0430\u0442\u044c \u0438\u043b\u0438 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0447\u0435\u0440\u0435\u0437 \u0441\u0438\u0441\u0442\u0435\u043c\u043d\u044b\u0439 passkey."
    } catch (e: Exception) {
        statusState.value = "\u0421\u0435\u0440\u0432\u0435\u0440 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430 \u0441\u0435\u0439\u0447\u0430\u0441 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u041b\u043e\u043a\u0430\u043b\u044c\u043d\u044b\u0435 \u0447\u0430\u0442\u044b \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0430\u044e\u0442 \u0440\u0430\u0431\u043e\u0442\u0430\u0442\u044c."
    } finally {
        // Runs on success and on failure, so the loading flag is always reset.
        loadingState.value = false
    }
}
