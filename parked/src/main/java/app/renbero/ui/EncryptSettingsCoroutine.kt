/*
 * Builds the settings document from the app and passes it, with a snapshot of the current device
 * list, to AccountSettingsUpdater on the IO dispatcher. It then reports success or the error text
 * through statusMessage.
 */
package app.renbero.ui

import app.renbero.RenbeRoApp
import app.renbero.coroutine.CoroutineLauncher
import app.renbero.coroutine.DispatcherSet
import app.renbero.sync.AccountApi
import app.renbero.sync.AccountSettingsUpdater
import app.renbero.trust.MutableState

internal suspend fun encryptSettings(
    repository: AccountApi,
    userId: String,
    app: RenbeRoApp,
    deviceList: MutableState<List<Any>>,
    statusMessage: MutableState<String>,
    loadingFlag: MutableState<Boolean>,
) {

    try {

        val settingsDocument = buildSettingsJson(app)

        val knownDevices = deviceList.value

        CoroutineLauncher.withContext(DispatcherSet.IO) {
            AccountSettingsUpdater(settingsDocument, knownDevices, repository, userId)
        }

        statusMessage.value =
            "Настройки зашифрованы локально и сохранены. Сервер ключ не получил."
    } catch (e: Exception) {

        statusMessage.value = errorMessageOf(e)
    } finally {

        // The finally block runs on success and on failure, so the loading flag is cleared either
        // way.
        writeFlag(loadingFlag, false)
    }
}
