package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.sync.AccountApi
import kotlin.coroutines.cancellation.CancellationException

/**
 * Reloads the current session snapshot.
 *
 * A failure is shown through [mutableState5]; [mutableState9] is reset to false in every case.
 */
internal suspend fun disconnectSession(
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
        // Same loader and arguments as connecting; this entry point reports its failure through
        // the fifth state instead of the fourth.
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
        // Cancellation is rethrown above, so it propagates; earlier partial writes by the
        // loader are not rolled back.
        mutableState5.value = exception.errorMessageOrUnknown()
    } finally {
        // The flag drops in every outcome, including cancellation.
        mutableState9.writeFlag(false)
    }
}
