package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.sync.AccountApi
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads the account snapshot into the given states.
 *
 * A failure is shown through [mutableState4]; [mutableState9] is reset to false in every case.
 */
internal suspend fun connectSession(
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
        // The same loader fills eight states; only the error state and the busy flag differ
        // between the connect, disconnect and refresh entry points.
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
        throw exception
    } catch (exception: Exception) {
        // Cancellation is rethrown above, so coroutine cancellation still propagates after the finally
        // block runs.
        mutableState4.value = exception.errorMessageOrUnknown()
    } finally {
        // Runs on success, failure and cancellation alike, so the busy flag never stays set.
        mutableState9.writeFlag(false)
    }
}
