/*
 * Logs the account out on the IO dispatcher, then resets the screen's account, list, flag and form
 * state and sets a status message chosen by the logout result. If anything throws, update gets
 * errorMessageOf's text instead, and busy is cleared in every case.
 */
package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.sync.AccountApi
import app.renbero.sync.AndroidAccountStatus
import app.renbero.sync.EmptyState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LoginAction(
    repository: AccountApi,
    user: MutableState<AndroidAccountStatus>,
    loading: MutableState<List<Any>>,
    offensive: MutableState<List<Any>>,
    polls: MutableState<Any?>,
    reactions: MutableState<Any?>,
    report: MutableState<Boolean>,
    message: MutableState<Any?>,
    email: MutableState<String>,
    password: MutableState<String>,
    update: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        val dispatchers = Dispatchers.IO
        val loggedOut = withContext(dispatchers) { repository.logout() }
        // The reset happens only after logout returns without throwing; on an exception every
        // field keeps its previous value.
        user.value = AndroidAccountStatus()
        loading.value = emptyList()
        offensive.value = emptyList()
        polls.value = null
        reactions.value = null
        report.value = false
        message.value = EmptyState.INSTANCE
        email.value = ""
        password.value = ""
        // Only a result equal to true picks the first message; any other result picks the second,
        // which says the local sign-in was removed anyway.
        update.value = if (loggedOut == true) {
            "Вы вышли. Локальные данные и device identity сохранены."
        } else {
            "Локальный вход удалён. Серверная сессия недоступна и истечёт автоматически."
        }
    } catch (error: Exception) {
        update.value = errorMessageOf(error)
    } finally {
        busy.value = false
    }
}
