package app.renbero.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.sync.AccountApi
import kotlin.coroutines.cancellation.CancellationException

/** Loads the account snapshot, reports a failure as a readable error and always clears the loading flag. */
internal class CacheInitCoroutine(
    /** Key passed through to the snapshot loader. */
    private val cacheKey: String,
    private val context: android.content.Context,
    private val app: RenbeRoApp,
    private val repository: AccountApi,
    private val stateA: MutableState<AccountSnapshot>,
    private val stateB: MutableState<AccountPanel?>,
    private val stateC: MutableState<VerificationView?>,
    /** Receives the readable error when loading fails. */
    private val loadState: MutableState<String?>,
    private val stateE: MutableState<RegisteredDeviceStatus?>,
    private val stateF: MutableState<AccountChallenge?>,
    private val stateG: MutableState<OtpRequestState?>,
    private val stateH: MutableState<RateLimitSnapshot?>,
    /** Reset to false once loading has finished. */
    private val loadingFlag: MutableState<Boolean>
) {
    /** Execute the coroutine body. */
    suspend fun run() {
            // Only an Exception is caught, so a cancellation of the surrounding coroutine is also
            // reported here as a readable error rather than rethrown.
            try {
                loadAccountSnapshot(
                    context = context,
                    app = app,
                    repository = repository,
                    accountSnapshot = stateA,
                    chatPanel = stateB,
                    verificationView = stateC,
                    bootstrapError = loadState,
                    serverView = stateE,
                    requestState = stateF,
                    limitSnapshot = stateG,
                    pendingState = stateH,
                    cacheKey = cacheKey
                )
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // The error text goes into the same state the loader receives as its bootstrap
                // error, so the view reads one place for either failure.
                loadState.value = readableError(error)
            } finally {
                // Runs on success, failure and cancellation alike, so the loading indicator can
                // never stay on after the body ends.
                loadingFlag.value = false
            }
    }
}
