/*
 * Initializes the app, sets state to READY and completes startupReady, then finishes startup on
 * the main thread. Any Throwable, including one from finishStartup after READY was set, switches
 * the state to FAILED.
 */
package app.renbero.dispatch

import app.renbero.AppStartupState
import app.renbero.RenbeRoApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StartupJob(
    private val app: RenbeRoApp
) {

    suspend fun CoroutineScope.run() {
        try {
            // Initialize app components
            app.initialize()

            // Signal startup success
            app.startupState.value = AppStartupState.READY
            app.startupReady.complete(Unit)

            // Finish startup on the main thread
            withContext(Dispatchers.Main.immediate) {
                // Main.immediate runs this without redispatching when already on the main thread.
                app.finishStartup()
            }
        } catch (t: Throwable) {
            // Signal startup failure
            app.startupState.value = AppStartupState.FAILED
            app.startupReady.completeExceptionally(t)
        }
    }
}
