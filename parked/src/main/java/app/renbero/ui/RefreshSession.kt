/*
 * Shares its body with connectSession and disconnectSession; the three differ only in which string
 * state receives the error message, here mutableState7, while mutableState4 and mutableState5 are
 * only handed on to the loader.
 */
package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.sync.AccountApi
import kotlin.coroutines.cancellation.CancellationException

/**
 * Refreshes the account snapshot.
 *
 * A failure is shown through [mutableState7]; [mutableState9] is reset to false in every case.
 */
internal suspend fun refreshSession(
    sessionId: String,
    context: Context,
    app: RenbeRoApp,
    repository: AccountApi,
    mutableState: MutableState<AccountSession>,
    mutableState2: MutableState<AccountProfile?>,
    mutableState3: MutableState<AuthState?>,
    mutableState4: MutableState<String?>,
    mutableState5: MutableState<String?>,
    mutableState6: MutableState<PairingSession?>,
    mutableState7: MutableState<String?>,
    mutableState8: MutableState<ExportedKeyMaterial?>,
    mutableState9: MutableState<Boolean?>,
) {
    try {
        loadAccountSnapshot(
            context,
            app,
            repository,
            mutableState,
            mutableState2,
            mutableState3,
            mutableState4,
            mutableState5,
            mutableState6,
            mutableState7,
            mutableState8,
            sessionId,
        )
    } catch (exception: CancellationException) {
        // CancellationException is itself an Exception, so it is rethrown first to keep the next
        // catch from swallowing coroutine cancellation.
        throw exception
    } catch (exception: Exception) {
        // State the loader may already have written is left as is; only the message is set.
        mutableState7.value = exception.errorMessageOrUnknown()
    } finally {
        mutableState9.writeFlag(false)
    }
}
