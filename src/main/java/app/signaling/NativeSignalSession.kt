/*
 * Runs browser/native WebRTC signaling per generation, the number the peer engine returns for each
 * peer connection. On the offering side, createOffer builds a signed OFFERER session from the
 * engine's local SDP, createAnswer publishes it and stores mailbox credentials, and
 * acceptAnswer/applyAnswer verify the reply, set the remote description and wait for the data
 * channel route. On the answering side, connect fetches an offer, acceptOffer verifies it and
 * builds the answer, and the answer is then published. All paths share four concurrent maps plus a
 * tombstone set. They re-check after every suspension that their session is still the installed
 * one, and on failure they close the whole generation.
 */
package app.signaling

import app.renbero.online.WebRtcNetworkRoute
import app.renbero.online.WebRtcSdpType
import app.renbero.shared.online.BrowserNativeFrameKind
import app.renbero.shared.online.BrowserNativeSessionRole
import app.renbero.shared.online.BrowserNativeSignalOperation
import app.browser.BrowserNativeCrypto
import app.browser.BrowserNativeSession
import app.browser.BrowserNativeSignals
import app.browser.RendezvousEnvelope
import app.transport.SignalFrame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import routing.MailboxCredentials
import org.webrtc.SessionDescription
import java.util.concurrent.ConcurrentHashMap

class NativeSignalSession(
    private val bridge: BrowserTextChannel,
    sessionFactory: (NativeSignalSession) -> WebRtcEngine,
    private val identityKeyProvider: () -> ByteArray,
    private val peerAllowed: (ByteArray) -> Boolean,
    val inbound: (RendezvousEnvelope) -> Unit,
    private val useBase64: Boolean,
) : AutoCloseable {
    /**
     * Event holders per generation, created lazily by ensureSession and removed by closeSession.
     */
    val pendingSessions = ConcurrentHashMap<Long, LinkEvents>()
    /**
     * Crypto session per generation; installs go through compute and are refused for closed
     * generations, and callers compare by identity (===) to detect replacement.
     */
    val sessions = ConcurrentHashMap<Long, BrowserNativeSession>()
    /**
     * Mailbox credentials per generation; every removal path wipes their secret.
     */
    private val transports = ConcurrentHashMap<Long, MailboxCredentials>()
    /**
     * Tombstones: entries are never removed, so a closed generation stays closed, and closeSession
     * uses the add result to run only once.
     */
    private val closedIds = ConcurrentHashMap.newKeySet<Long>()
    /** The closed generations under the name the install guards (`InstallGuardLambda`) read. */
    @JvmField val retiredGenerations: MutableSet<Long> = closedIds
    /**
     * The factory receives this instance mid-construction; the maps above are initialized by then,
     * but engine is not yet assigned.
     */
    private val engine = sessionFactory(this)

    /**
     * Written first by close and read unsynchronized by every install guard, hence volatile.
     */
    @Volatile
    @JvmField var closed = false

    /**
     * Prepares an offer via createOffer, publishes an encoded copy on the IO dispatcher and
     * registers the returned handle; any failure, including registerTransport rejecting a
     * generation closed meanwhile, closes the generation before rethrowing.
     */
    suspend fun createAnswer(): SignalingInvite {
        val prepared = createOffer()
        return try {
            val invite = BrowserNativeSignals.encode(prepared.payloadBytes.copyOf())
            val result = withContext(Dispatchers.IO) { bridge.publishOffer(invite) }
            registerTransport(prepared.generation, result.handle)
            SignalingInvite(prepared.generation, result.invite, result.handle)
        } catch (error: Throwable) {
            closeSession(prepared.generation)
            throw error
        }
    }

    suspend fun acceptOffer(invitePayload: ByteArray): PreparedNativeSession {
        check(!closed) { "browser/native owner closed" }
        val offer = invitePayload.copyOf()
        // Decodes once unverified so the identity allow-list can reject early; the signature is
        // checked below before any session is built.
        val message = requireNotNull(BrowserNativeSignals.decodeSignal(offer))
        require(message.operation == BrowserNativeSignalOperation.OFFER && peerAllowed(message.identityPublicKey.copyOf())) {
            "browser/native offer identity is not allowed"
        }
        // The identity seed is zeroed in finally whether or not session construction succeeds.
        val seed = this.identityKeyProvider.invoke()
        val handle = try {
            // Verifies the signature over the whole offer, then decodes again and requires OFFER;
            // a failed check leaves null, and requireNotNull throws.
            val session = if (BrowserNativeCrypto.verifySignal(offer)) {
                BrowserNativeSignals.decodeSignal(offer)
                    ?.takeIf { it.operation == BrowserNativeSignalOperation.OFFER }
                    ?.let { BrowserNativeSession(BrowserNativeSessionRole.ANSWERER, seed, BrowserNativeCrypto.newKeyPair(), it.sessionId.copyOf(), offer) }
            } else {
                null
            }
            requireNotNull(session)
        } finally {
            seed.fill(0)
        }
        // Stays 0 until the engine returns, so the catch only tears down engine and map state when
        // a generation was actually assigned.
        var generation = 0L
        return try {
            generation = (engine as WebRtcPeerEngine).acceptOffer(message.sdp)
            // If close ran concurrently, compute keeps the old value and checkSession on the next
            // line throws.
            this.sessions.compute(generation) { _, existing -> if (closed || closedIds.contains(generation)) existing else handle }
            checkSession(generation, handle)
            // Waits up to 30 s for the engine's local description; the type must be ANSWER.
            val answer = awaitSdp(generation, WebRtcSdpType.ANSWER)
            checkSession(generation, handle)
            // peerAllowed is consulted again after the suspension, so an identity removed
            // meanwhile aborts the handshake.
            require(peerAllowed(message.identityPublicKey.copyOf())) { "browser/native peer no longer allowed" }
            val prepared = handle.createAnswer(if (useBase64) BrowserNativeSignals.toBase64(answer) else answer)
            checkSession(generation, handle)
            PreparedNativeSession(generation, prepared)
        } catch (error: Throwable) {
            // The handle is closed first because it may never have been installed; cancelPending
            // then closeSession clean engine and map state.
            handle.close()
            if (generation > 0) {
                cancelPending(generation)
                closeSession(generation)
            }
            throw error
        }
    }

    suspend fun createOffer(): PreparedNativeSession {
        check(!closed) { "browser/native owner closed" }
        // Same shape as acceptOffer, but the session id is 16 fresh random bytes and there is no
        // offer payload yet.
        val seed = identityKeyProvider()
        val handle = try {
            BrowserNativeSession(BrowserNativeSessionRole.OFFERER, seed, BrowserNativeCrypto.newKeyPair(),
                ByteArray(16).also(BrowserNativeCrypto.random::nextBytes), null)
        } finally {
            seed.fill(0)
        }
        var generation = 0L
        return try {
            generation = (engine as WebRtcPeerEngine).createOffer()
            sessions.compute(generation) { _, existing -> if (closed || closedIds.contains(generation)) existing else handle }
            checkSession(generation, handle)
            val sdp = awaitSdp(generation, WebRtcSdpType.OFFER)
            checkSession(generation, handle)
            val prepared = handle.createOffer(if (useBase64) BrowserNativeSignals.toBase64(sdp) else sdp)
            checkSession(generation, handle)
            PreparedNativeSession(generation, prepared)
        } catch (error: Throwable) {
            handle.close()
            if (generation > 0) {
                cancelPending(generation)
                closeSession(generation)
            }
            throw error
        }
    }

    suspend fun awaitSdp(generation: Long, expected: WebRtcSdpType): String {
        // ensureSession returns null once the generation is closed, so waiting on a closed
        // generation fails immediately instead of timing out.
        val (type, sdp) = withTimeout(30_000L) { requireNotNull(ensureSession(generation)).localDescription.await() }
        require(type == expected) { "unexpected WebRTC SDP type" }
        return sdp
    }

    suspend fun acceptAnswer(invite: SignalingInvite): WebRtcNetworkRoute {
        // Identity, not equality: a handle from an earlier registration of this generation is
        // rejected as stale.
        require(transports[invite.generation] === invite.handle) { "stale browser/native session" }
        return try {
            val answer = withContext(Dispatchers.IO) { bridge.awaitAnswer(invite) }
            val payload = requireNotNull(BrowserNativeSignals.decode(answer, BrowserNativeSignalOperation.ANSWER))
            applyAnswer(invite.generation, payload)
        } catch (error: Throwable) {
            closeSession(invite.generation)
            throw error
        }
    }

    /**
     * Entry point for a raw answer payload; every failure cancels the engine peer and closes the
     * generation.
     */
    suspend fun applyAnswer(generation: Long, answer: ByteArray): WebRtcNetworkRoute {
        val handle = requireNotNull(sessions[generation])
        return try {
            checkSession(generation, handle)
            val payload = answer.copyOf()
            val message = requireNotNull(BrowserNativeSignals.decodeSignal(payload))
            require(message.operation == BrowserNativeSignalOperation.ANSWER && peerAllowed(message.identityPublicKey.copyOf())) {
                "browser/native answer identity is not allowed"
            }
            // Authentication happens in the session handle; only after it succeeds is the SDP
            // handed to WebRTC.
            require(handle.acceptAnswer(payload)) { "browser/native answer authentication failed" }
            checkSession(generation, handle)
            val remoteSdp = message.sdp
            val peerEngine = engine as WebRtcPeerEngine
            // Holds the same lock as cancelPending and closeSession, so the engine's current peer
            // cannot be swapped or detached between the peerId check and setRemoteDescription.
            synchronized(peerEngine) {
                SdpValidator.validateSdp(remoteSdp)
                val peer = peerEngine.session?.takeIf { it.peerId == generation }
                    ?: throw IllegalStateException("stale WebRTC generation")
                peer.peerConnection.setRemoteDescription(RemoteSdpObserver(null, peer), SessionDescription(SessionDescription.Type.ANSWER, remoteSdp))
            }
            // Waits up to 30 s for the data channel route, then re-checks staleness and the
            // allow-list before returning it.
            val route = withTimeout(30_000L) { requireNotNull(ensureSession(generation)).channelRoute.await() }
            checkSession(generation, handle)
            require(peerAllowed(message.identityPublicKey.copyOf())) { "browser/native peer no longer allowed" }
            route
        } catch (error: Throwable) {
            cancelPending(generation)
            closeSession(generation)
            throw error
        }
    }

    /**
     * Reads the route for an established generation; the peer key comes from the handle, so a
     * handshake without a known peer key fails the require.
     */
    suspend fun getNetworkRoute(generation: Long): WebRtcNetworkRoute {
        val handle = requireNotNull(sessions[generation])
        return try {
            checkSession(generation, handle)
            val route = withTimeout(30_000L) { requireNotNull(ensureSession(generation)).channelRoute.await() }
            checkSession(generation, handle)
            val peerKey = handle.getPeerIdentityKey()
            require(peerKey != null && peerAllowed(peerKey)) { "browser/native peer no longer allowed" }
            route
        } catch (error: Throwable) {
            closeSession(generation)
            throw error
        }
    }

    /**
     * Returns false instead of throwing when the session is missing, unauthorized or encryption
     * fails; only an empty or oversized payload throws.
     */
    fun sendApplication(generation: Long, envelope: RendezvousEnvelope): Boolean {
        val handle = sessions[generation]
        if (handle == null || !isAuthorized(generation, handle)) return false
        val payload = envelope.payload
        require(payload.isNotEmpty() && payload.size <= 65478) { "invalid application payload" }
        // Frame header: magic prefix, fixed flag bytes, envelope kind and big-endian payload length.
        val frame = ByteArray(payload.size + 11)
        // The magic is copied to the start, and indices 4 onward are then overwritten with flags,
        // kind and length.
        BrowserNativeSignals.FRAME_MAGIC.copyInto(frame)
        frame[4] = 1
        frame[5] = envelope.kind.code.toByte()
        frame[6] = 0
        frame[7] = payload.size.ushr(24).toByte()
        frame[8] = payload.size.ushr(16).toByte()
        frame[9] = payload.size.ushr(8).toByte()
        frame[10] = payload.size.toByte()
        payload.copyInto(frame, 11)
        val cast = try {
            val state = handle.state
            val verification = handle.verification
            if (state != null && verification != null) {
                runCatching {
                    // OFFERER encrypts with firstPqKey and the other role with secondPqKey, so
                    // each direction uses a different key.
                    BrowserNativeCrypto.encryptFrame(state, BrowserNativeFrameKind.APPLICATION, frame, if (handle.role == BrowserNativeSessionRole.OFFERER) verification.firstPqKey else verification.secondPqKey)
                }.getOrNull()
            } else {
                null
            }
        } catch (error: Throwable) {
            frame.fill(0)
            throw error
        }
        // The plaintext frame is zeroed on both the success and the exception path.
        frame.fill(0)
        if (cast == null) return false
        // Authorization is checked again after encryption, since the session may have closed or
        // the peer been disallowed meanwhile.
        return isAuthorized(generation, handle) && (engine as WebRtcPeerEngine).sendData(generation, cast)
    }

    /**
     * Encrypts a copy of the transcript hash as a CONFIRM_TRANSCRIPT frame, with the same
     * role-based key choice and false-on-failure behaviour as sendApplication.
     */
    fun sendConfirmTranscript(generation: Long): Boolean {
        val handle = sessions[generation]
        if (handle != null && isAuthorized(generation, handle)) {
            val state = handle.state
            val verification = handle.verification
            val cast = if (state != null && verification != null) {
                runCatching {
                    BrowserNativeCrypto.encryptFrame(state, BrowserNativeFrameKind.CONFIRM_TRANSCRIPT, state.transcriptHash.copyOf(), if (handle.role == BrowserNativeSessionRole.OFFERER) verification.firstPqKey else verification.secondPqKey)
                }.getOrNull()
            } else {
                null
            }
            if (cast != null) {
                return isAuthorized(generation, handle) && (engine as WebRtcPeerEngine).sendData(generation, cast)
            }
        }
        return false
    }

    fun getSessionInfo(generation: Long): SessionInfo? {
        // Reads the map directly, so a session is reported only while it is still in sessions,
        // which closeSession removes.
        val handle = sessions[generation] ?: return null
        val sas = handle.verification?.sasCode
        val peerKey = handle.getPeerIdentityKey()
        val state = handle.state
        // Both the local and the peer confirmation flags must be set.
        val transcriptConfirmed = state != null && state.transcriptConfirmed && state.peerConfirmed
        // True only when every signal carries exactly one tool line naming the browser link.
        val browserLink =
            listOf(handle.offer, handle.answer).all { candidate ->
                val sdp = candidate?.let(BrowserNativeSignals::decodeSignal)?.sdp?.let(BrowserNativeSignals::plainSdp)
                val signal = sdp?.let(BrowserNativeSignals::parseSdp)
                // A missing offer or answer, or SDP that fails to parse, makes the result false;
                // the first media index must be below lines before it indexes tools.
                signal != null && signal.media.size == 1 && signal.media[0] < signal.lines &&
                    signal.tools[signal.media[0]] == "a=tool:Sample-BrowserLink/2"
            }
        return SessionInfo(generation, sas, peerKey, transcriptConfirmed, browserLink)
    }

    /**
     * Creates the event holder atomically on first use; returns null once the owner or this
     * generation is closed, and generation 0 fails the require.
     */
    fun ensureSession(generation: Long): LinkEvents? {
        require(generation > 0)
        return if (closed || closedIds.contains(generation)) {
            null
        } else {
            pendingSessions.compute(generation) { _, existing -> existing ?: LinkEvents() }
        }
    }

    /** Confirms the transcript of [generation] (sendConfirmTranscript, as the reconnect adapter calls it). */
    fun isActive(generation: Long): Boolean = sendConfirmTranscript(generation)

    /** Applies the browser's answer to [generation], as the reconnect adapter hands it on. */
    suspend fun send(generation: Long, answer: ByteArray) {
        applyAnswer(generation, answer)
    }

    /** Waits for the data channel's route of [generation]. */
    suspend fun awaitRoute(generation: Long): WebRtcNetworkRoute = getNetworkRoute(generation)

    /** The state of [generation] as the reconnect side reads it; null while it has no session. */
    fun takeMessage(generation: Long): SignalFrame? {
        // Null when there is no session or its peer key is not yet known.
        val info = getSessionInfo(generation) ?: return null
        val peerKey = info.peerKey ?: return null
        return SignalFrame(peerKey, info.reconnectCapable, info.confirmed)
    }

    /** The events of a generation still open, without making them; null once it closed or was replaced. */
    fun findGeneration(generation: Long): LinkEvents? =
        if (closed || closedIds.contains(generation)) null else pendingSessions[generation]

    fun registerTransport(generation: Long, credentials: MailboxCredentials) {
        // compute keeps the old value for closed generations, and the identity check then rejects;
        // the passed credentials are wiped on rejection.
        transports.compute(generation) { _, existing -> if (closed || closedIds.contains(generation)) existing else credentials }
        if (closed || closedIds.contains(generation) || transports[generation] !== credentials) {
            credentials.wipeSecret()
            throw IllegalStateException("stale browser/native session")
        }
    }

    /**
     * Closes the engine's peer only if it belongs to this generation; unlike closeSession it
     * leaves engine.session set and adds no tombstone.
     */
    fun cancelPending(generation: Long) {
        val peerEngine = engine as WebRtcPeerEngine
        synchronized(peerEngine) {
            peerEngine.session?.takeIf { it.peerId == generation }?.close()
        }
    }

    fun closeSession(generation: Long) {
        // The tombstone is added first so concurrent compute calls stop installing for this
        // generation before its state is torn down.
        if (!closedIds.add(generation)) return
        val peerEngine = engine as WebRtcPeerEngine
        val peer = synchronized(peerEngine) {
            // The peer is detached under the lock but closed outside it, so its close does not run
            // while the engine is locked.
            peerEngine.session?.takeIf { it.peerId == generation }?.also { peerEngine.session = null }
        }
        peer?.close()
        // A compute returning null removes the entry.
        pendingSessions.compute(generation) { _, _ -> null }
        sessions.remove(generation)?.close()
        transports.remove(generation)?.wipeSecret()
    }

    /**
     * Answering-side flow: fetch the offer, accept it, publish the encoded answer and register the
     * returned credentials.
     */
    suspend fun connect(link: String): SessionHandle {
        val offerInvite = withContext(Dispatchers.IO) { bridge.fetchOffer(link) }
        var generation = 0L
        try {
            val message = requireNotNull(BrowserNativeSignals.decode(offerInvite.clearSignal, BrowserNativeSignalOperation.OFFER))
            val prepared = acceptOffer(message)
            generation = prepared.generation
            val answer = BrowserNativeSignals.encode(prepared.payloadBytes.copyOf())
            val credentials = withContext(Dispatchers.IO) { bridge.publishAnswer(offerInvite, answer) }
            registerTransport(generation, credentials)
            return SessionHandle(generation, credentials)
        } catch (error: Throwable) {
            if (generation > 0) {
                closeSession(generation)
            }
            throw error
        } finally {
            // The fetched invite's secret is wiped whether the connect succeeds or fails.
            offerInvite.handle.wipeSecret()
        }
    }

    /**
     * Any Exception from the check yields false; the peer key copy is zeroed after the allow-list
     * call.
     */
    fun isAuthorized(generation: Long, handle: BrowserNativeSession): Boolean = try {
        if (closed || closedIds.contains(generation) || sessions[generation] !== handle) {
            false
        } else {
            val peerKey = handle.getPeerIdentityKey()
            peerKey != null && try {
                peerAllowed(peerKey)
            } finally {
                peerKey.fill(0)
            }
        }
    } catch (_: Exception) {
        false
    }

    /**
     * Same test as checkSession, returned as a Boolean instead of thrown.
     */
    fun isCurrent(generation: Long, handle: BrowserNativeSession): Boolean =
        !closed && !closedIds.contains(generation) && sessions[generation] === handle

    fun checkSession(generation: Long, handle: BrowserNativeSession) {
        if (closed || closedIds.contains(generation) || sessions[generation] !== handle) {
            throw IllegalStateException("stale browser/native session")
        }
    }

    override fun close() {
        // Set before the loop so installs racing with close are refused while existing generations
        // are torn down.
        closed = true
        // Keys of both maps are joined, so a generation holding only credentials is closed as
        // well.
        for (generation in (sessions.keys + transports.keys).toSet()) {
            closeSession(generation)
        }
        (engine as AutoCloseable).close()
    }

}
