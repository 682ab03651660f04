package app.signaling

import kotlinx.coroutines.CoroutineScope

/**
 * One refresh of the linked browser's reconnect standing, off the main thread: while [epoch] and
 * the session are still current and the reconnect registry knows the browser as trusted, the
 * rendezvous side refreshes. It owns [peerIdentity] and zeroes it, and lets the next refresh run.
 */
internal class ReconnectAttempt(
    private val epoch: Long,
    private val manager: BrowserLinkManager,
    private val sessionId: Long,
    private val peerIdentity: ByteArray,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The checks short-circuit, so the store lookup runs only while the epoch and session
            // are still current.
            if (manager.connectionEpoch == epoch && manager.isReadyToSend(sessionId) &&
                manager.signalingStore?.findPeer(peerIdentity)?.trusted == true) {
                manager.rendezvousClient?.refresh()
            }
        } finally {
            // Runs even if refresh throws or is cancelled. Without clearing the flag, no later
            // refresh would start.
            peerIdentity.fill(0)
            manager.refreshInFlight.set(false)
        }
    }
}
