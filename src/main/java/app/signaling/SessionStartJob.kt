package app.signaling

import kotlinx.coroutines.CoroutineScope

internal class SessionStartJob(
    private val controller: BrowserLinkManager,
) {
    suspend operator fun invoke(scope: CoroutineScope): Nothing {
        // Collects until cancelled, since the link state flow does not complete; the host hears of
        // every change.
        controller.state.collect { controller.notifyChanged() }
    }
}
