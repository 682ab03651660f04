package app.browser

import app.renbero.shared.online.BrowserNativeApplicationKind
import app.signaling.BrowserLinkManager
import app.signaling.NativeSignalSession

/**
 * The browser link's file route: sends one encoded file message over the session it was made for,
 * while that session and [epoch] are still the manager's current ones.
 */
class RouteCallback(
    private val epoch: Long,
    private val manager: BrowserLinkManager,
    private val session: NativeSignalSession,
    private val sessionId: Long,
) : (ByteArray) -> Boolean {
    override fun invoke(encoded: ByteArray): Boolean {
        // The session is compared by reference, and all three checks run on each send. A route
        // left from an older session or epoch returns false without sending.
        if (manager.connectionEpoch != epoch || manager.activeSession !== session || !manager.isReadyToSend(sessionId)) return false
        return session.sendApplication(sessionId, RendezvousEnvelope(BrowserNativeApplicationKind.FILE_TRANSFER, encoded))
    }
}
