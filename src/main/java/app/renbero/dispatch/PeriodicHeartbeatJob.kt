package app.renbero.dispatch

import app.renbero.RenbeRoApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class PeriodicHeartbeatJob(
    private val app: RenbeRoApp
) {

    suspend fun CoroutineScope.run() {
        // Initial delay before first heartbeat
        delay(HEARTBEAT_INTERVAL_MS)

        // Runs until cancelled. The first flush comes 2 seconds after start, and each later one 2
        // seconds after the previous flush ends.
        while (true) {
            // Flush the pending direct LAN text queue
            app.pendingDirectLanTextQueue().flush(null)

            // Wait before next iteration
            delay(HEARTBEAT_INTERVAL_MS)
        }
    }

    companion object {
        private const val HEARTBEAT_INTERVAL_MS = 2000L
    }
}
