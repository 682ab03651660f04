/*
 * Wraps one call on the app's conversation schedule wakeup object so ScheduleLoop can await it
 * under a timeout.
 */
package app.renbero.dispatch

import app.renbero.RenbeRoApp
import kotlinx.coroutines.CoroutineScope

class AwaitSignalJob(
    private val app: RenbeRoApp
) {

    suspend fun CoroutineScope.run() {
        // Suspend until signal is received
        app.conversationScheduleWakeup.b()
    }
}
