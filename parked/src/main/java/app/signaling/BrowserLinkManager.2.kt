// The rest of BrowserLinkManager (src/main/java/app/signaling/BrowserLinkManager.kt): its members
// for browsers that reconnect through the relay's rendezvous, parked until their classes build.
// ensureRendezvous needs PeerRegistry in this form (refresh, resetRequests, managers, close) and the
// rendezvous connector (the parked ChatScreenLambda's peer-link factory); reconnect hands back the
// parked GuardedSignalingSession over NativeSessionAdapter. They move back into the class once those stand.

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

    /** Reconnects to a known peer; the session is dropped again if the authority no longer holds. */
    suspend fun reconnect(peerPublicKey: ByteArray, reconnectEpoch: Long, authenticate: () -> Boolean): GuardedSignalingSession {
        check(authenticate())
        // The attempt number is captured before suspending. On failure the session is reset only
        // if no newer attempt has started, so a stale failure cannot tear down a later link.
        val expectedSeq = attemptSeq
        val capturedSession = try {
            connectSession(expectedSeq, peerPublicKey, reconnectEpoch, authenticate)
        } catch (e: Exception) {
            if (expectedSeq == attemptSeq) resetSession()
            throw e
        }
        if (!authenticate()) {
            // If another session replaced this one meanwhile, only the captured session is closed
            // and the newer one is left alone.
            if (activeSession === capturedSession) resetSession() else capturedSession.close()
            throw IllegalStateException("Stale reconnect")
        }
        val epoch = connectionEpoch
        return GuardedSignalingSession(NativeSessionAdapter(capturedSession), this, capturedSession, epoch, authenticate)
    }
