package app.renbero.dispatch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DelayedInvokeJob(
    private val delayMs: Long,
    private val action: () -> Unit
) {

    /**
     * If the coroutine is cancelled during the delay, action never runs.
     */
    suspend fun CoroutineScope.run() {
        // Wait for specified delay
        delay(delayMs)

        // Invoke the callback
        action()
    }
}
