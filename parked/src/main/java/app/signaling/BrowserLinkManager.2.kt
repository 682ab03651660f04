// The rest of BrowserLinkManager (src/main/java/app/signaling/BrowserLinkManager.kt): its member
// for browsers that reconnect through the relay's rendezvous, parked until their classes build.
// ensureRendezvous needs PeerRegistry in this form (refresh, resetRequests, managers, close) and the
// rendezvous connector (the parked ChatScreenLambda's peer-link factory). It moves back into the class once those stand.

    /** Creates the browser rendezvous registry once, unless the manager is closed. */
    fun ensureRendezvous() {
        // The rendezvous URL is derived from signalUrl by swapping the path suffix, so it always
        // shares signalUrl's host, e.g. ".../api/signal" becomes ".../api/browser-rendezvous".
        val rzUrl = signalUrl.removeSuffix("/api/signal") + "/api/browser-rendezvous"
        if (!closed && rendezvousClient == null) {
            val store = signalingStore
            if (store != null) {
                rendezvousClient = PeerRegistry(
                    scope, store,
                    PeerCheckFunction(this, 0),
                    RendezvousConnector(this, store, rzUrl)
                )
            }
        }
    }
