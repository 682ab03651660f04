/*
 * Replaces a running call job with a new call: an active previous job has its call disconnected
 * locally and cancelled, and the job is then cancelled and awaited before startCall runs.
 */
package app.call

import android.telecom.DisconnectCause
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin

internal class CallStateCoroutine(
    private val scope: Job?,
    private val presenter: CallAudioManager,
    private val delayMillis: Long,
    private val presentation: AndroidCallPresentation,
) {
    suspend operator fun invoke() {
        val activeScope = scope
        // Tear down a still-running previous call before starting the new one.
        if (activeScope != null && activeScope.isActive) {
            presenter.activeCall?.let {
                // Disconnect failures are swallowed so that the cancel and join still run.
                runCatching { it.disconnect(DisconnectCause(DisconnectCause.LOCAL)) }
                it.cancel()
            }
            activeScope.cancelAndJoin()
        }
        presenter.startCall(delayMillis, presentation)
    }
}
