package app.renbero.dispatch

import app.renbero.RenbeRoApp
import app.renbero.mesh.MeshNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ContactNotifier(
    private val app: RenbeRoApp,
    private val peerId: String
) {

    /**
     * Returns after the peer is seen, or after 50 polls 100ms apart (about 5 seconds). Both cases
     * return normally, with no result for the caller.
     */
    suspend fun CoroutineScope.run() {
        // Poll for up to 5 seconds (50 iterations × 100ms)
        for (i in 0 until MAX_POLL_COUNT) {
            // Ask the mesh whether it knows the peer
            val isReachable = MeshNode.containsPeer(app.meshPeers(), peerId)

            if (isReachable) {
                // Peer found: stop polling
                return
            }

            delay(POLL_INTERVAL_MS)
        }
    }

    companion object {
        private const val MAX_POLL_COUNT = 50
        private const val POLL_INTERVAL_MS = 100L
    }
}
