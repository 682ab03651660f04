package app.renbero.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.sync.AccountApi
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun SessionStarter(
    accountId: String,
    context: Context,
    user: RenbeRoApp,
    store: AccountApi,
    isReadyState: MutableState<Boolean>,
    statusTextState: MutableState<String>,
    qrBitmapState: MutableState<Bitmap?>,
    qrTriggerState: MutableState<Boolean>,
    loginErrorState: MutableState<String?>,
    isPairingState: MutableState<Boolean>,
    pairingAccountIdState: MutableState<String>,
    accountInputState: MutableState<String>,
    busyState: MutableState<Boolean>
) {
    // Cleanup must finish before the snapshot is loaded.
    try {
        withContext(Dispatchers.IO) {
            rawKeyCleanup(context, user, accountId, store)
        }
        loadAccountSnapshot(
            context,
            user,
            store,
            isReadyState,
            statusTextState,
            qrBitmapState,
            qrTriggerState,
            loginErrorState,
            isPairingState,
            pairingAccountIdState,
            accountInputState,
            accountId
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any exception from cleanup or loading becomes a user-facing login error instead of
        // propagating.
        loginErrorState.value = e.friendlyMessage()
    } finally {
        // busyState is cleared on success, failure and cancellation alike, so the busy indicator
        // never sticks.
        busyState.value = false
    }
}
