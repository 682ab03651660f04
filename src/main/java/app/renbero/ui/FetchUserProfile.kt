package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.sync.AccountApi
import app.renbero.sync.TimelineSyncVolume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the timeline sync volume for [sessionId] on the IO dispatcher into [mutableState].
 *
 * A failure is shown through [mutableState2]; [mutableState3] is reset to false in every case.
 */
internal suspend fun fetchUserProfile(
    sessionId: String,
    context: Context,
    app: RenbeRoApp,
    repository: AccountApi,
    mutableState: MutableState<TimelineSyncVolume?>,
    mutableState2: MutableState<String?>,
    mutableState3: MutableState<Boolean?>,
) {
    try {
        // The state is assigned only when the IO work returns, so a failure leaves the previous
        // volume in place.
        mutableState.value =
            withContext(Dispatchers.IO, AccountStatsLoader(context, app, sessionId, repository, null) as suspend CoroutineScope.() -> TimelineSyncVolume)
    } catch (exception: Exception) {
        // A failure keeps the old volume value and only sets the message.
        mutableState2.value = exception.errorMessageOf()
    } finally {
        // Cleared even when the coroutine is cancelled.
        mutableState3.writeFlag(false)
    }
}
