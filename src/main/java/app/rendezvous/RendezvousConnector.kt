package app.rendezvous

import app.browser.BrowserReconnectPeer
import app.browser.BrowserReconnectPeerCoordinator
import app.browser.BrowserReconnectRegistry
import app.browser.BrowserRendezvousHttpClient
import app.browser.ExecutorCloser
import app.browser.RateLimiter
import app.signaling.BrowserLinkManager
import app.signaling.ReconnectDispatcher

/**
 * The peer-link factory of the reconnect registry (`PeerRegistry`): for one known browser it makes
 * a link manager of its own (sharing [manager]'s dependencies, with [registry] as its reconnect
 * store) and the coordinator that meets the browser on the relay's rendezvous at [url] and hands
 * the reconnect to that manager.
 */
class RendezvousConnector(
    private val manager: BrowserLinkManager,
    private val registry: BrowserReconnectRegistry,
    private val url: String,
) {
    /**
     * Builds one browser's manager and coordinator. If construction throws, the manager is closed
     * and the exception goes on to the caller.
     */
    fun create(peer: BrowserReconnectPeer, budget: RateLimiter, authorized: () -> Boolean): ExecutorCloser {
        val m = manager
        // The per-browser manager reports its changes to the manager that owns the registry.
        val peerManager = BrowserLinkManager(
            m.renbeRoApp, m.scope, m.identity, m.contactStore, m.signatureVerifier, m.routeService, m.peerDirectory,
            m.networkPolicy, m.retryPolicy, m.authPolicy, m.consentProvider, registry, m.blockPolicy,
            m.turnClientFactory, m::bumpGeneration
        )
        peerManager.consentCheck = authorized
        val publicKey = m.identity.signingPublicKey()
        val privateKey = m.identity.signingPrivateKey()
        val peerKey = peer.identityKey
        try {
            val coordinator = BrowserReconnectPeerCoordinator(
                registry, publicKey, peerKey, peer.timestamp, privateKey, BrowserRendezvousHttpClient(url), budget,
                authorized, ReconnectDispatcher(peerManager, peerKey, peer.timestamp)
            )
            // Taken here, before the finally block zeroes peerKey, because the close check below
            // still needs it afterwards.
            val fingerprint = BrowserLinkManager.peerIdFingerprint(peerKey)
            // A reconnect is tried only while the owning manager still accepts the browser.
            return ExecutorCloser(peerManager, coordinator) { authorized() && m.findPeerRecord(fingerprint) != null }
        } catch (e: Exception) {
            // Without this, a manager built for a failed setup would stay open.
            peerManager.close()
            throw e
        } finally {
            // Runs on success and on failure alike. peerKey is the array peer.identityKey gave, so
            // that array is zeroed too. ReconnectDispatcher copies peerKey first, so its copy
            // survives.
            privateKey.fill(0)
            publicKey.fill(0)
            peerKey.fill(0)
        }
    }
}
