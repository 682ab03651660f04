package app.signaling

import app.browser.TextDeliveryChannel

/**
 * Hands a known browser's reconnect to its link manager: opens the manager's reconnect session
 * with [peerKey] at the grant [epoch] the browser was known by, valid while [authorized] holds.
 */
class ReconnectDispatcher(
    private val manager: BrowserLinkManager,
    peerKey: ByteArray,
    private val epoch: Long,
) {
    /**
     * A private copy, so callers may zero their own array afterwards. RendezvousConnector does
     * exactly that.
     */
    private val peerKey = peerKey.copyOf()

    suspend fun dispatch(authorized: () -> Boolean): TextDeliveryChannel = manager.reconnect(peerKey, epoch, authorized)
}
