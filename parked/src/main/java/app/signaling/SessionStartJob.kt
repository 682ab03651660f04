package app.signaling

import app.renbero.flow.FlowCollectors
import kotlinx.coroutines.CoroutineScope

internal class SessionStartJob(
    private val controller: BrowserLinkManager,
) {
    suspend operator fun invoke(scope: CoroutineScope): Nothing {
        // Collects until cancelled, since the link state flow does not complete.
        controller.linkState.collect(FlowCollectors(controller, 5))
    }
}
