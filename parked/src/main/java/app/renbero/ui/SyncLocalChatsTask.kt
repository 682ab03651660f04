/*
 * Uploads local chats for the given server URL on the IO dispatcher, then runs the account data
 * sync with the same states. Any exception goes to resultState as error text, and the loading flag
 * is reset afterwards.
 */
package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.sync.AccountApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun syncLocalChatsTask(
    serverUrl: String,
    context: Context,
    app: RenbeRoApp,
    repository: AccountApi,
    chatsState: MutableState<Boolean>,
    contactsState: MutableState<Boolean>,
    filesState: MutableState<Any?>,
    statusState: MutableState<Any?>,
    settingsState: MutableState<Any?>,
    progressState: MutableState<Any?>,
    resultState: MutableState<String>,
    keysState: MutableState<Any?>,
    loadingState: MutableState<Boolean>
) {
    try {
        // withContext suspends until syncLocalChats returns, so the account sync below starts only
        // after the upload finishes.
        withContext(Dispatchers.IO) {
            repository.syncLocalChats(context, app, serverUrl)
        }
        // This is skipped if the local upload throws, and it runs on the caller's dispatcher
        // rather than on IO.
        syncAccountData(
            context, app, repository, chatsState, contactsState, filesState, statusState,
            settingsState, progressState, resultState, keysState, serverUrl
        )
    } catch (e: Exception) {
        resultState.value = errorText(e)
    } finally {
        loadingState.value = false
    }
}
