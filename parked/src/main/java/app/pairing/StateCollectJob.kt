/*
 * Waits for one frame from the context's frame clock. Then, if the holder has pending requests, it
 * collects them into the view host through FlowCollectors; otherwise it returns right after the
 * frame.
 */
package app.pairing

import app.renbero.flow.FlowCollectors
import app.renbero.frame.FrameCallback
import app.renbero.frame.frameClock
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.coroutineContext

internal class StateCollectJob(
    private val owner: ConnectHolder,
    private val host: ViewHost,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Wait for the next frame before starting to collect.
        frameClock(coroutineContext).withFrame(FrameCallback(NoOpFrameCallback.instance, 0))
        val requests = owner.pendingRequests()
        if (requests != null) {
            requests.collect(FlowCollectors(host, 4))
        }
    }
}
