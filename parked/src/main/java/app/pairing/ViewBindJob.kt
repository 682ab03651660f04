/*
 * Opens a view session for the callback host and runs the given ViewHostJob in that session's
 * scope.
 */
package app.pairing

import app.renbero.core.establishViewSession
import kotlinx.coroutines.CoroutineScope

internal class ViewBindJob(
    private val callbackHost: ViewCallback,
    private val job: ViewHostJob,
) {
    suspend operator fun invoke(scope: CoroutineScope): Nothing {
        return establishViewSession(callbackHost) { job(it) }
    }
}
