package app.signaling

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * What the link manager asks of its rendezvous side (the reconnect registry of known browsers,
 * parked `app/browser/PeerRegistry`): refresh after the known peers changed, drop pending requests
 * after a reset, the managers of browsers reconnected through it, and close.
 */
interface BrowserRendezvousClient {
    val resetRequests: MutableSharedFlow<Unit>

    fun refresh()

    fun managers(): List<BrowserLinkManager>

    fun close()
}
