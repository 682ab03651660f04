/*
 * Sets an animation state's alpha to 1, then either holds it there or toggles it between 0 and 1
 * every 500 ms until cancelled, and resets it to 0 on exit.
 */
package app.pairing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay

internal class PulseAnimationJob(
    private val source: Job?,
    private val state: AnimationState,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Joining the earlier job first lets its finally block set alpha to 0 before this job sets
        // it to 1, not after.
        source?.cancelAndJoin()
        try {
            state.alpha.update(1f)
            if (!state.animate) {
                awaitCancellation()
            }
            // Toggle every 500 ms until cancelled.
            while (true) {
                delay(500)
                state.alpha.update(0f)
                delay(500)
                state.alpha.update(1f)
            }
        } finally {
            state.alpha.update(0f)
        }
    }
}
