/*
 * Fetches stored account settings for userId through MigrateLegacySettings on the IO dispatcher.
 * When settings come back it applies them to the app, and it reports the outcome through
 * statusMessage.
 */
package app.renbero.ui

import app.renbero.RenbeRoApp
import app.renbero.coroutine.CoroutineLauncher
import app.renbero.coroutine.DispatcherSet
import app.renbero.sync.AccountApi
import app.renbero.sync.MigrateLegacySettings
import app.renbero.trust.MutableState

internal suspend fun loadSettings(
    repository: AccountApi,
    userId: String,
    app: RenbeRoApp,
    statusMessage: MutableState<String>,
    loadingFlag: MutableState<Boolean>,
) {

    try {

        val settings =
            CoroutineLauncher.withContext(DispatcherSet.IO) {
                MigrateLegacySettings(userId, repository)
            }

        // A null result means nothing is stored yet. The early return still passes through
        // finally, so the loading flag is cleared.
        if (settings == null) {

            statusMessage.value = "Сохранённых настроек пока нет."

            return
        }

        applyAccountSettings(app, settings)

        statusMessage.value =
            "Зашифрованные настройки проверены, расшифрованы и применены."
    } catch (e: Exception) {

        statusMessage.value = errorMessageOf(e)
    } finally {

        writeFlag(loadingFlag, false)
    }
}
