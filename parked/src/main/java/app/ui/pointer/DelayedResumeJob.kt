package app.ui.pointer

import app.ui.pointer.l_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Delayed Resume Job
 * Implements: Fails the handler's pending wait with a timeout once [timeoutMs] has passed
 */
class DelayedResumeJob(
    private val timeoutMs: Long,
    private val continuation: PointerInputScopeImpl
) {

    /**
     * The two delays add up to timeoutMs before the pending wait is failed with l_2.
     */
    suspend fun CoroutineScope.run() {
        // Wait for all but the last 8ms of the timeout
        delay(timeoutMs - JITTER_MS)

        // Then wait out the remaining 8ms
        delay(JITTER_MS)

        // Resume the suspended coroutine with failure result
        continuation.resumeContinuation?.resumeWith(
            Result.failure(l_2(timeoutMs))
        )
    }

    companion object {
        /**
         * Taken from timeoutMs for the first delay. Below 8ms that delay is zero or negative,
         * which delay treats as no wait, so the total is only 8ms.
         */
        private const val JITTER_MS = 8L
    }
}
