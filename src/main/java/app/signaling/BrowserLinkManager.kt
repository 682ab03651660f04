/*
 * Manages the single pairing link between this device and a browser second screen, publishing its
 * progress as a BrowserLinkState flow. A connection attempt asks the relay for TURN or STUN
 * servers, builds a NativeSignalSession, shows the comparison code and, once it is confirmed,
 * attaches a WebRTC direct route for file traffic. attemptSeq rises with every new attempt or
 * reset and is rechecked after each suspension. connectionEpoch rises with every new session,
 * failure or reset, so work holding an older value stops. Sending chat actions, call signals and
 * reconnect grants depends on isReadyToSend, and resetSession clears everything except the typed
 * identity code and invite input.
 */
package app.signaling

import android.os.SystemClock
import app.browser.AuthTokenVerifier
import app.browser.BrowserNativeSignals
import app.browser.BrowserReconnectPeer
import app.browser.BrowserReconnectRegistry
import app.browser.PeerRegistry
import app.browser.RendezvousEnvelope
import app.browser.RendezvousRequest
import app.browser.RouteCallback
import app.call.mailbox.BrowserLinkTurnRequest
import app.call.mailbox.CallIceServer
import app.call.mailbox.CallProtocol
import app.call.mailbox.TurnAllocationOutcome
import app.call.mailbox.TurnBrokerClient
import app.call.mailbox.TurnBrokerFailure
import app.chat.ReactionStore
import app.chat.action.ChatAction
import app.chat.action.ChatActionCodec
import app.renbero.R
import app.renbero.RenbeRoApp
import app.renbero.crypto.IdentityKeys
import app.renbero.file.FileTransferManager
import app.renbero.internal.Keys
import app.renbero.online.AndroidBrowserLinkPhase
import app.renbero.online.WebRtcNetworkRoute
import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import app.renbero.shared.call.TurnBrokerFailureCode
import app.renbero.shared.chat.ChatActionKind
import app.renbero.shared.online.BrowserNativeApplicationKind
import app.renbero.shared.online.BrowserTextHandleResult
import app.renbero.shared.lan.lanChatTransportMessageId
import app.renbero.shared.routing.TransportKind
import app.renbero.transport.SignalingTransport
import app.renbero.ui.model.ConversationStore
import app.rendezvous.RendezvousConnector
import app.turn.TurnBrokerException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Owns the current browser link. Only one link may be active at a time.
 */
class BrowserLinkManager(
    val renbeRoApp: RenbeRoApp,
    val scope: CoroutineScope,
    @JvmField val identity: IdentityKeys,
    @JvmField val contactStore: ConversationStore,
    @JvmField val signatureVerifier: ReactionStore,
    @JvmField val routeService: FileTransferManager,
    @JvmField val peerDirectory: BrowserTextStore,
    @JvmField val networkPolicy: (String, ByteArray) -> Unit,
    val retryPolicy: (String) -> Boolean,
    val authPolicy: (String) -> Boolean,
    val consentProvider: () -> Boolean,
    val signalingStore: BrowserReconnectRegistry?,
    @JvmField val blockPolicy: (String) -> Boolean,
    val turnClientFactory: (String) -> TurnBrokerClient,
    val notifyChanged: () -> Unit
) : AutoCloseable {

    @JvmField val random = SecureRandom()
    // Empty codes and the prompt to paste an invite.
    @JvmField val stateFlow = MutableStateFlow(BrowserLinkState("", "", 0x806))
    val state: StateFlow<BrowserLinkState> = stateFlow.asStateFlow()
    /**
     * Counter bumped by bumpGeneration when the peer context goes out and on close, so observers
     * can tell that link readiness may have changed.
     */
    val generationFlow = MutableStateFlow(0L)
    val generationView = generationFlow.asStateFlow()
    fun generationFlow(): StateFlow<Long> = generationView
    /**
     * Started at construction and cancelled in close, so SessionStartJob runs for this manager's
     * whole lifetime.
     */
    val collectJob: Job = scope.launch { SessionStartJob(this@BrowserLinkManager)(this) }

    @Volatile
    @JvmField var initialized = true
    /**
     * Guards connectionEpoch bumps together with pendingReconnect and reconnectGranted, the route
     * refresh throttle, peer revocation in dropPeer and grant issuing in tryGrantReconnect.
     */
    @JvmField val lock = Any()
    /**
     * Together with lastRefreshMillis this throttles maybeRefreshRoute: only one ReconnectAttempt
     * starts while this flag is set, and starts are at least 2000 ms apart.
     */
    val refreshInFlight = AtomicBoolean(false)
    var lastRefreshMillis = Long.MIN_VALUE

    // The relay's address is the app's setting (the string resource relay_url unless set).
    val relayUrl = renbeRoApp.relayUrl.ifEmpty { renbeRoApp.getString(R.string.relay_url) }
    /**
     * Endpoints are derived from the relay address by suffix, for example X gives X/api/signal and
     * X/api/turn.
     */
    val signalUrl = "$relayUrl/api/signal"
    val turnClient = turnClientFactory("$relayUrl/api/turn")
    /**
     * Elapsed-realtime stamp of the last refreshPeerRoutes call; releaseRouteHandle resets it to
     * MIN_VALUE so the next route refreshes at once.
     */
    var lastCheckElapsed: Long = Long.MIN_VALUE

    /**
     * At most one session; connectSession refuses to start while this is set, and only
     * resetSession clears it.
     */
    @JvmField var activeSession: NativeSignalSession? = null
    var pendingLink: SignalingInvite? = null
    /**
     * Private copy of the peer's public key, zeroed and cleared by resetSession; isReadyToSend
     * requires it to be 32 bytes and not all zero.
     */
    @JvmField var peerIdentity: ByteArray? = null
    /**
     * Set only after sendPeerContext has sent this device's route peer id; it gates sending and
     * route refreshes.
     */
    var peerVerified = false
    @JvmField var sessionReady = false
    /**
     * Handle from attachDirectRoute; non-null means a direct route is attached and connectWebRtc
     * does nothing more.
     */
    var routeHandle: Long? = null
    @JvmField var lastRoute: RendezvousRequest? = null
    @JvmField var pendingReconnect: AuthTokenVerifier? = null
    var reconnectGranted = false
    var rendezvousClient: PeerRegistry? = null
    @Volatile @JvmField var closed = false
    /**
     * Set from the decoded identity code on a fresh invite attempt and cleared by setError and
     * resetSession.
     */
    @Volatile @JvmField var localPeerHex: String? = null
    /**
     * Optional extra consent gate; while it is null, findPeerRecord and isReadyToSend skip this
     * check.
     */
    @Volatile @JvmField var consentCheck: (() -> Boolean)? = null
    /**
     * Captured by handlers, route callbacks and watchers; any later bump makes their captured
     * value stale.
     */
    @Volatile @JvmField var connectionEpoch = 0L
    /**
     * Bumped by setPhase, reconnect failures and resetSession; connectSession and
     * requestTurnCredentials compare their expectedSeq with it after suspending.
     */
    @Volatile var attemptSeq = 0L

    /** Creates the browser rendezvous registry once, unless the manager is closed. */
    fun ensureRendezvous() {
        // The rendezvous address swaps the signal suffix, so X/api/signal becomes
        // X/api/browser-rendezvous.
        val rzUrl = signalUrl.removeSuffix("/api/signal") + "/api/browser-rendezvous"
        if (!closed && rendezvousClient == null) {
            val store = signalingStore
            // Without a reconnect store no registry is created, and every rendezvous call in this
            // class is skipped through safe calls.
            if (store != null) {
                rendezvousClient = PeerRegistry(
                    scope, store,
                    PeerCheckFunction(this, 0),
                    RendezvousConnector(this, store, rzUrl)
                )
            }
        }
    }

    /**
     * Returns the only stored reconnect peer whose fingerprint matches, unless the
     * manager is closed, consent is withdrawn or the peer is blocked.
     */
    fun findPeerRecord(requestedPeerHex: String): BrowserReconnectPeer? {
        val store = signalingStore ?: return null
        val peers = store.peers() ?: return null
        // singleOrNull yields null when zero or more than one stored peer has this fingerprint, so
        // duplicates give no match; case is ignored in the comparison.
        val peer = peers.singleOrNull {
            peerIdFingerprint(it.identityKey).equals(requestedPeerHex, ignoreCase = true)
        } ?: return null
        if (closed) return null
        val check = consentCheck
        // && binds tighter than ||, so the peer is refused if a consent check exists and returns
        // false, or if the fingerprint is blocked.
        if (check != null && !check() || blockPolicy(requestedPeerHex)) return null
        return peer
    }

    /**
     * Builds the session for one attempt: it takes ICE servers, rechecks that the attempt is still
     * current and authorised, binds the peer key to a fresh epoch and publishes the peer's
     * fingerprints; a null peerPublicKey means a fresh invite from the typed identity code.
     */
    suspend fun connectSession(
        expectedSeq: Long,
        peerPublicKey: ByteArray? = null,
        reconnectEpoch: Long? = null,
        authenticate: () -> Boolean = { true }
    ): NativeSignalSession {
        // Only one link may exist; a second call without a reset throws before any network work.
        if (activeSession != null) throw IllegalArgumentException("browser link already active")
        if (peerPublicKey == null) {
            val code = Keys.decodeBase64UrlKey(stateFlow.value.expectedIdentityCode)
            localPeerHex = code.toHex()
            // The decoded key is zeroed once its hex form is kept.
            code.fill(0)
            rendezvousClient?.refresh()
        }
        val turnOutcome = requestTurnCredentials(
            BrowserLinkTurnRequest(stateFlow.value.turnRequested, stateFlow.value.turnRelayOnly),
            expectedSeq
        )
        // The TURN request suspends, so a newer attempt, a reset or a session installed meanwhile
        // makes this attempt stale.
        if (expectedSeq != attemptSeq || activeSession != null) throw EngineClosedException.INSTANCE
        if (!authenticate()) throw IllegalStateException("Reconnect authority changed")
        // Copied so the caller's array survives the zeroing at the end of this method.
        val peerBytes = peerPublicKey?.copyOf()
            ?: Keys.decodeBase64UrlKey(stateFlow.value.expectedIdentityCode)
        // The new epoch is what both envelope handlers capture, so their callbacks can be told
        // apart from those of a later session.
        connectionEpoch += 1
        val currentEpoch = connectionEpoch
        peerIdentity = peerBytes.copyOf()
        // A blocked peer ends the attempt with IllegalArgumentException before any verifier or
        // session is built.
        if (blockPolicy(peerIdFingerprint(peerBytes))) throw IllegalArgumentException("\u042d\u0442\u043e\u0442 \u043a\u043e\u043d\u0442\u0430\u043a\u0442 \u0437\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d.")

        val reconnectStore = signalingStore
        // A reconnect verifier exists only with a reconnect store; for a reconnect, failing to
        // acknowledge its epoch aborts the attempt.
        pendingReconnect = reconnectStore?.let { store ->
            AuthTokenVerifier(store, identity.signingPublicKey(), peerBytes, PeerCheckFunction(this, 1)).also {
                if (reconnectEpoch != null && !it.acknowledge(reconnectEpoch)) {
                    throw IllegalStateException("Stale reconnect epoch")
                }
            }
        }
        // Per-session flags start false so nothing from a previous link counts toward readiness.
        reconnectGranted = false
        peerVerified = false
        sessionReady = false
        // Both handlers are bound to this session's epoch and authority check.
        val peerAllowed = BrowserEnvelopeHandler(this, currentEpoch, authenticate, 0)
        val applicationHandler = BrowserEnvelopeHandler(this, currentEpoch, authenticate, 1)
        val capturedSession = NativeSignalSession(
            BrowserTextChannel(SignalingTransport(signalUrl)),
            { listener ->
                // Each ICE server carries a single URL; a missing username or credential becomes
                // an empty string.
                val iceServers = ArrayList(turnOutcome.servers.map { WebRtcIceServer(it.username ?: "", it.credential ?: "", listOf(it.url)) })
                // The engine gets the outcome's usable flag, which requestTurnCredentials sets
                // true only for relay-only TURN allocations.
                WebRtcPeerEngine(renbeRoApp, iceServers, listener, turnOutcome.usable)
            },
            identity::signingPrivateKey,
            { peerAllowed.c(it) as Boolean },
            { applicationHandler.c(it) },
            pendingReconnect != null
        )

        activeSession = capturedSession
        // Same 16-character hex form as peerIdFingerprint: the first 8 bytes of the SHA-256
        // digest.
        val invitePeerFingerprint = MessageDigest.getInstance("SHA-256").digest(peerBytes).copyOf(8).toHex()
        // The displayed fingerprint writes each of the 32 digest bytes as three decimal digits
        // (0x07 gives 007, 0xFF gives 255), giving 96 digits shown as 24 groups of four.
        stateFlow.value = stateFlow.value.copy(
            peerFingerprint = MessageDigest.getInstance("SHA-256").digest(peerBytes)
                .joinToString("") { (it.toInt() and 0xFF).toString().padStart(3, '0') }
                .chunked(4).joinToString(" "),
            peerHex = invitePeerFingerprint,
            status = "Проверяем приглашение…"
        )
        // The peer key copy is no longer needed once the session holds its own.
        peerBytes.fill(0)
        return capturedSession
    }

    /**
     * Returns the ICE servers for an attempt or throws: consent problems and broker failures
     * become TurnBrokerException with the failure's wire code, while a stale attempt becomes
     * EngineClosedException.
     */
    suspend fun requestTurnCredentials(
        request: BrowserLinkTurnRequest, expectedSeq: Long
    ): TurnAllocationOutcome {
        val consented = consentProvider()
        val preflight = when {
            // Relay-only without TURN, or TURN without consent, fails up front; with TURN off the
            // outcome is one STUN server, not usable, with no failure.
            request.relayOnly && !request.requested -> TurnAllocationOutcome(emptyList(), false, TurnBrokerFailure(TurnBrokerFailureCode.CONSENT_REQUIRED, null))
            request.requested && !consented -> TurnAllocationOutcome(emptyList(), false, TurnBrokerFailure(TurnBrokerFailureCode.CONSENT_REQUIRED, null))
            !request.requested -> TurnAllocationOutcome(
                listOf(CallIceServer("stun:stun.cloudflare.com:3478", null, null)), false, null
            )
            else -> null
        }
        if (preflight != null) {
            val currentSeq = attemptSeq
            // An outcome without a failure is the STUN-only case and is returned without
            // contacting the broker.
            val failure = preflight.failure ?: return preflight
            if (currentSeq != attemptSeq) throw EngineClosedException.INSTANCE
            throw TurnBrokerException(failure.code.wireCode)
        }
        // The broker call runs on the IO dispatcher; afterwards the attempt and consent are both
        // checked again.
        val allocation = withContext(Dispatchers.IO) { turnClient.allocate() }
        if (expectedSeq != attemptSeq) throw EngineClosedException.INSTANCE
        // Consent withdrawn while the call was pending cancels outstanding requests and throws
        // consent_required, unless the attempt has already gone stale.
        if (!consentProvider()) {
            turnClient.cancelPending()
            if (expectedSeq != attemptSeq) throw EngineClosedException.INSTANCE
            throw TurnBrokerException("consent_required")
        }
        val allocationFailure = allocation.failure
        val outcome: TurnAllocationOutcome
        when {
            !request.requested -> outcome = TurnAllocationOutcome(emptyList(), false, TurnBrokerFailure(TurnBrokerFailureCode.CONSENT_REQUIRED, null))
            allocationFailure != null -> outcome = TurnAllocationOutcome(emptyList(), false, allocationFailure)
            else -> {
                // Only relay entries from the broker are kept; none at all is reported as
                // CREDENTIALS_EXPIRED.
                val relay = allocation.servers.filter { it.isRelay() }
                if (relay.isEmpty()) {
                    outcome = TurnAllocationOutcome(emptyList(), false, TurnBrokerFailure(TurnBrokerFailureCode.CREDENTIALS_EXPIRED, null))
                } else {
                    val stat = CallIceServer("stun:stun.cloudflare.com:3478", null, null)
                    // Relay-only yields just the relays and marks the outcome usable; otherwise
                    // the STUN server is appended and usable stays false.
                    outcome = TurnAllocationOutcome(
                        if (request.relayOnly) relay else relay + listOf(stat), request.relayOnly, null
                    )
                }
            }
        }
        // The stale check comes first, so a superseded attempt ends with EngineClosedException
        // rather than the broker failure.
        outcome.failure?.let {
            if (expectedSeq != attemptSeq) throw EngineClosedException.INSTANCE
            throw TurnBrokerException(it.code.wireCode)
        }
        return outcome
    }

    /**
     * Maps the result of handling an incoming text: success updates the status, STALE is ignored,
     * and queue or fingerprint problems end the session.
     */
    fun handleTextResult(sessionId: Long, textResult: BrowserTextHandleResult, receiptSent: Boolean) {
        when (textResult) {
            BrowserTextHandleResult.CONTINUE -> {
                stateFlow.value = stateFlow.value.copy(
                    status = if (receiptSent)
                        "Сообщение сохранено; квитанция отправлена."
                    else
                        "Доставка сообщения подтверждена получателем."
                )
            }
            BrowserTextHandleResult.STALE -> Unit
            BrowserTextHandleResult.QUEUE_FAILED -> failSession(sessionId, "Защищённая очередь недоступна. Сообщение сохранено для восстановления; подключитесь заново.")
            BrowserTextHandleResult.FINGERPRINT_MISMATCH -> failSession(sessionId, "Квитанция или сообщение не совпали с защищённой очередью. Подключитесь заново.")
        }
    }

    fun onSasReady(sessionId: Long, route: WebRtcNetworkRoute) {
        // requireNotNull throws IllegalArgumentException when there is no session or no info for
        // this id, and a missing SAS throws the same way.
        val info = requireNotNull(activeSession?.getSessionInfo(sessionId))
        val sas = info.sas ?: throw IllegalArgumentException("SAS unavailable")
        stateFlow.value = stateFlow.value.copy(
            phase = AndroidBrowserLinkPhase.SAS_READY,
            generation = sessionId,
            sas = sas,
            route = route,
            status = "Сравните шесть цифр на обоих экранах."
        )
    }

    /** Sends this device's route peer id once per session. */
    fun sendPeerContext(sessionId: Long): Boolean {
        // After the first successful send this returns true without sending again.
        if (peerVerified) return true
        val routePeerId = identity.ephemeralPeerId()
        // If the payload cannot be built, the route peer id is zeroed and false is returned.
        val payload = runCatching { BrowserNativeSignals.peerContextPayload(routePeerId) }.getOrElse {
            routePeerId.fill(0)
            return false
        }
        routePeerId.fill(0)
        val sent = activeSession?.sendApplication(
            sessionId, RendezvousEnvelope(BrowserNativeApplicationKind.PEER_CONTEXT, payload)
        ) == true
        payload.fill(0)
        // Only a successful send marks the peer verified, bumps the generation and tries to
        // refresh the route.
        if (sent) {
            peerVerified = true
            bumpGeneration()
            maybeRefreshRoute(sessionId, connectionEpoch)
        }
        return sent
    }

    fun maybeRefreshRoute(sessionId: Long, epoch: Long) {
        // Nothing happens for an epoch other than the current one, or while the link is not ready
        // to send.
        if (epoch != connectionEpoch || !isReadyToSend(sessionId)) return
        refreshPeerRoutes(sessionId)
        // The copy goes to ReconnectAttempt; each early return below zeroes it.
        val identityCopy = peerIdentity?.copyOf() ?: return
        synchronized(lock) {
            val now = System.nanoTime() / 1_000_000
            val lastMs = lastRefreshMillis
            // Two-second throttle on monotonic milliseconds: with the last start at 10000, a call
            // at 11500 returns and one at 12000 proceeds.
            if (lastMs != Long.MIN_VALUE && now - lastMs < 2_000) {
                identityCopy.fill(0)
                return
            }
            if (!refreshInFlight.compareAndSet(false, true)) {
                identityCopy.fill(0)
                return
            }
            lastRefreshMillis = now
        }
        // Runs on the IO dispatcher with the epoch and identity copy captured here.
        scope.launch(Dispatchers.IO, block = ReconnectAttempt(epoch, this, sessionId, identityCopy))
    }

    fun refreshPeerRoutes(sessionId: Long) {
        // Needs an attached direct route and a link that is ready to send.
        if (routeHandle == null || !isReadyToSend(sessionId)) return
        val now = SystemClock.elapsedRealtime()
        // At most one route refresh every two seconds.
        val previous = lastCheckElapsed
        if (previous != Long.MIN_VALUE && now - previous < 2_000L) return
        lastCheckElapsed = now
        val peer = stateFlow.value.peerHex
        // Resumes outgoing offers for the current peer hex.
        routeService.resumeOutgoingOffers(peer, 1)
    }

    fun connectWebRtc(sessionId: Long): Boolean {
        // Idempotent: once a route handle exists the route counts as prepared.
        if (routeHandle != null) return true
        val record = stateFlow.value
        val identityBytes = peerIdentity ?: return false
        val epoch = connectionEpoch
        val capturedSession = activeSession ?: return false
        // Exceptions and null handles from attaching both count as failure; the callback is bound
        // to this epoch and session.
        val handle = runCatching { routeService.attachDirectRoute(record.peerHex,
            identityBytes, TransportKind.WEBRTC_DIRECT, false, RouteCallback(epoch, this, capturedSession, sessionId)
        ) }.getOrNull() ?: return false
        routeHandle = handle
        refreshPeerRoutes(sessionId)
        return true
    }

    /**
     * Moves to ERROR with the message while keeping the other state fields, and asks the
     * rendezvous registry to reset its requests.
     */
    fun setError(message: String) {
        localPeerHex = null
        rendezvousClient?.resetRequests?.tryEmit(Unit)
        stateFlow.value = stateFlow.value.copy(
            phase = AndroidBrowserLinkPhase.ERROR, status = message
        )
    }

    /**
     * Ends one session id: the epoch bump under the lock invalidates its callbacks, the reconnect
     * verifier is revoked, the route is detached and only that session id is closed before the
     * error is shown.
     */
    fun failSession(sessionId: Long, message: String) {
        synchronized(lock) {
            connectionEpoch += 1
            pendingReconnect?.revoke()
            pendingReconnect = null
            reconnectGranted = false
        }
        releaseRouteHandle()
        activeSession?.closeSession(sessionId)
        setError(message)
    }

    /** True when this link is connected to the given peer and ready to send. */
    fun isLinkedTo(peerHex: String): Boolean {
        val record = stateFlow.value
        val generation = record.generation
        // Requires CONNECTED, a case-insensitive peer match and readiness for the shown
        // generation.
        return record.phase == AndroidBrowserLinkPhase.CONNECTED &&
               record.peerHex.equals(peerHex, ignoreCase = true) &&
               generation != null && isReadyToSend(generation)
    }

    /**
     * Starts an attempt unless one is already CREATING or CONNECTING, which keeps a second tap
     * from launching a parallel attempt.
     */
    fun setPhase(phase: AndroidBrowserLinkPhase, connect: suspend (Long) -> Unit) {
        val current = stateFlow.value.phase
        if (current == AndroidBrowserLinkPhase.CREATING || current == AndroidBrowserLinkPhase.CONNECTING) return
        stateFlow.value = stateFlow.value.copy(phase = phase, status = "Подключаем защищённый канал…")
        // The new sequence number makes any older attempt stale when it next checks attemptSeq.
        attemptSeq += 1
        val attempt = attemptSeq
        // Runs on the main dispatcher, starting immediately when already on it.
        scope.launch(Dispatchers.Main.immediate) { connectWithFailureHandling(connect, attempt, this@BrowserLinkManager) }
    }

    /** Takes the second screen's identity code (trimmed) while no session is open. */
    fun setExpectedIdentityCode(value: String) {
        // A null generation means no session is on screen.
        if (stateFlow.value.generation == null) {
            stateFlow.value = stateFlow.value.copy(expectedIdentityCode = value.trim())
        }
    }

    /** Publishes a new invite for the second screen. */
    fun createInvite() = setPhase(AndroidBrowserLinkPhase.CREATING) { generateInvite(this, it) }

    /** Asks for TURN relays for the next link, while idle; relay-only stays only with TURN. */
    fun setTurnRequested(enabled: Boolean) {
        val current = stateFlow.value
        if (current.generation == null && current.phase == AndroidBrowserLinkPhase.IDLE) {
            // Relay-only survives only while TURN is on: turning TURN off clears it, and turning
            // TURN on keeps its earlier value.
            stateFlow.value = current.copy(turnRequested = enabled, turnRelayOnly = enabled && current.turnRelayOnly)
        }
    }

    /** Turns down the browser's request to become a device of the account. */
    fun rejectDeviceEnrollment() {
        // The remembered request is dropped before the rejection status is published.
        lastRoute = null
        stateFlow.value = stateFlow.value.copy(status = "Запрос регистрации браузера отклонён.", enrollmentPending = false)
    }

    /** Takes the pairing invite pasted from the second screen (trimmed) while no session is open. */
    fun setInviteInput(value: String) {
        if (stateFlow.value.generation == null) {
            stateFlow.value = stateFlow.value.copy(inviteInput = value.trim())
        }
    }

    /** Connects to the second screen through the invite it made. */
    fun connectInvite() = setPhase(AndroidBrowserLinkPhase.CONNECTING) { InviteConnectJob(this)(it) }

    /** Takes the second screen's answer to the outgoing invite. */
    fun receiveAnswer() = setPhase(AndroidBrowserLinkPhase.CONNECTING) { applyInviteRoute(this, it) }

    /**
     * Confirms the comparison code here. Needs a generation and an active signal session; without
     * either nothing changes.
     */
    fun confirmSas() {
        val generation = stateFlow.value.generation ?: return
        val session = activeSession ?: return
        val epoch = connectionEpoch
        // The direct route must be attached before the transcript is confirmed; each failure shows
        // its own error.
        if (!connectWebRtc(generation)) {
            setError("Не удалось подготовить защищённый файловый маршрут.")
        } else if (!session.sendConfirmTranscript(generation)) {
            setError("Защищённый канал ещё не готов к подтверждению.")
        } else {
            stateFlow.value = stateFlow.value.copy(
                phase = AndroidBrowserLinkPhase.SAS_READY,
                status = "Подтверждено здесь. Ждём подтверждения на втором экране."
            )
            // The watcher gets the epoch read before confirming, so a reset during confirmation
            // makes it stale.
            scope.launch { watchSecondScreen(this@BrowserLinkManager, epoch, session, generation) }
        }
    }

    fun showLinkPhase(sessionId: Long, phase: AndroidBrowserLinkPhase, detail: String?) {
        // Binds the shown phase to this session and clears the SAS and route; a null detail shows
        // an empty invite.
        stateFlow.value = stateFlow.value.copy(
            phase = phase, invite = detail ?: "", generation = sessionId, sas = "", route = null
        )
    }

    fun onTurnConsentChanged() {
        // Nothing happens while consent still holds; a link that asked for TURN is reset,
        // otherwise only pending TURN requests are cancelled.
        if (consentProvider()) return
        if (stateFlow.value.turnRequested) {
            resetSession()
            return
        }
        turnClient.cancelPending()
    }

    fun releaseRouteHandle() {
        // The refresh throttle is reset even when no route is attached.
        lastCheckElapsed = Long.MIN_VALUE
        val handle = routeHandle ?: return
        val peer = stateFlow.value.peerHex
        // Detaching needs the peer hex; the handle is cleared either way.
        if (!peer.isNullOrBlank()) routeService.detachDirectRoute(peer, handle)
        routeHandle = null
    }

    fun sendCallSignal(peerHex: String, encoded: ByteArray): Boolean {
        // Looks for the manager linked to this peer among the rendezvous managers and this one,
        // and delegates when it is another.
        val target = findPeer(peerHex) ?: return false
        if (target !== this) return target.sendCallSignal(peerHex, encoded)
        val record = stateFlow.value
        // Sends only on a CONNECTED link to the same peer and only when the bytes parse as a call
        // signal; the envelope gets a copy.
        if (record.phase == AndroidBrowserLinkPhase.CONNECTED && record.peerHex.equals(peerHex, true) && CallProtocol.parseSignal(encoded) != null) {
            val capturedSession = activeSession ?: return false
            val generation = record.generation ?: return false
            return capturedSession.sendApplication(
                generation, RendezvousEnvelope(BrowserNativeApplicationKind.CALL_SIGNAL, encoded.copyOf())
            )
        }
        return false
    }

    fun sendChatAction(logicalTargetMessageId: ByteArray, kind: ChatActionKind, targetPeerId: ByteArray?, encrypted: ByteArray): Boolean {
        val record = stateFlow.value
        val generation = record.generation
        val peer = record.peerHex
        if (generation == null) return false
        // Requires an 8-byte target message id and a 16-byte encrypted value on a verified,
        // connected link.
        if (record.phase != AndroidBrowserLinkPhase.CONNECTED || !peerVerified || logicalTargetMessageId.size != 8 || encrypted.size != 16) return false
        val senderPeerId = identity.ephemeralPeerId()
        val targetPeer = runCatching {
            peer.hexToBytes()
        }.getOrNull()?.takeIf { it.size == 8 }
        if (targetPeer == null) {
            senderPeerId.fill(0)
            return false
        }
        val unsigned = runCatching {
            ChatAction(
                encrypted,
                lanChatTransportMessageId(logicalTargetMessageId),
                senderPeerId,
                targetPeer,
                System.currentTimeMillis(),
                kind,
                targetPeerId,
                ByteArray(0)
            )
        }.getOrNull()
        if (unsigned == null) {
            senderPeerId.fill(0)
            targetPeer.fill(0)
            return false
        }
        // The unsigned encoding is signed, then the action is rebuilt with the same fields plus
        // the signature.
        val signature = identity.sign(ChatActionCodec.encodeUnsigned(unsigned))
        val action = ChatAction(unsigned.eventId, unsigned.targetMessageId, unsigned.actorPeerId, unsigned.recipientPeerId,
            unsigned.timestampMs, unsigned.kind, unsigned.payload, signature)
        // The signature array is zeroed after the action has stored its copy.
        signature.fill(0)
        val encodedAction = ChatActionCodec.encodeSigned(action)
        val senderPeerIdHex = senderPeerId.toHex()
        senderPeerId.fill(0)
        targetPeer.fill(0)
        // The action must be recorded as outgoing first; a refused record means nothing is sent.
        val accepted = signatureVerifier.recordOutgoing(peer, senderPeerIdHex, encodedAction)
        if (!accepted) {
            encodedAction.fill(0)
            return false
        }
        val sent = activeSession?.sendApplication(
            generation,
            RendezvousEnvelope(BrowserNativeApplicationKind.CHAT_ACTION, encodedAction)
        ) == true
        // The encoded bytes are zeroed whether or not the send succeeded.
        encodedAction.fill(0)
        return sent
    }

    fun bumpGeneration() {
        generationFlow.update { it + 1 }
        notifyChanged()
    }

    /** Reconnects to a known peer; the session is dropped again if the authority no longer holds. */
    suspend fun reconnect(peerPublicKey: ByteArray, reconnectEpoch: Long, authenticate: () -> Boolean): GuardedSignalingSession {
        // check throws IllegalStateException when the authority does not hold at the start.
        check(authenticate())
        val expectedSeq = attemptSeq
        val capturedSession = try {
            connectSession(expectedSeq, peerPublicKey, reconnectEpoch, authenticate)
        } catch (e: Exception) {
            // A failed attempt resets the link only if no newer attempt has started since.
            if (expectedSeq == attemptSeq) resetSession()
            throw e
        }
        if (!authenticate()) {
            // If authority lapsed during connecting, the session is torn down fully while it is
            // still active; otherwise only the captured session is closed.
            if (activeSession === capturedSession) resetSession() else capturedSession.close()
            throw IllegalStateException("Stale reconnect")
        }
        val epoch = connectionEpoch
        // The guarded wrapper keeps the epoch and authority check of this reconnect.
        return GuardedSignalingSession(NativeSessionAdapter(capturedSession), this, capturedSession, epoch, authenticate)
    }

    /**
     * Revokes every known peer identity whose fingerprint matches and resets the
     * session when the current peer is among them.
     */
    fun dropPeer(peerIdHex: String) {
        var endedConfirmed = false
        synchronized(lock) {
            val store = signalingStore
            // The current peer key and every stored peer key are checked against the fingerprint,
            // case-insensitively.
            val durablePeers = (store?.peers() ?: emptyList()).map { it.peerIdentity }
            val currentPeer = peerIdentity?.copyOf()
            (listOfNotNull(currentPeer) + durablePeers).forEach { peerIdentity ->
                if (peerIdFingerprint(peerIdentity).equals(peerIdHex, ignoreCase = true)) {
                    store?.revokePeer(peerIdentity, System.currentTimeMillis())
                    // Only a match equal to the live peer key ends the current link and disposes
                    // of its reconnect verifier.
                    if (this.peerIdentity?.contentEquals(peerIdentity) == true) endedConfirmed = true
                }
                // Each compared key array is zeroed, matching or not.
                peerIdentity.fill(0)
            }
            if (endedConfirmed) {
                pendingReconnect?.dispose()
                pendingReconnect = null
            }
        }
        // The reset runs outside the lock, after the verifier has been disposed inside it.
        if (endedConfirmed) resetSession()
        rendezvousClient?.refresh()
    }

    fun isConnectedTo(peerHex: String): Boolean = findPeer(peerHex) != null

    fun findPeer(peerHex: String): BrowserLinkManager? =
        ((rendezvousClient?.managers() ?: emptyList()) + this).firstOrNull { it.isLinkedTo(peerHex) }

    override fun close() {
        // Marked closed first so ensureRendezvous and findPeerRecord refuse new work during
        // teardown.
        closed = true
        rendezvousClient?.close()
        rendezvousClient = null
        collectJob.cancel()
        resetSession()
        bumpGeneration()
    }

    fun resetSession() {
        // Bumping the sequence first makes any in-flight attempt stale before its session is torn
        // down.
        attemptSeq += 1
        synchronized(lock) {
            connectionEpoch += 1
            pendingReconnect?.revoke()
            pendingReconnect = null
            reconnectGranted = false
        }
        // Pending TURN requests are cancelled, the route is detached and the session closed before
        // the fields are cleared.
        turnClient.cancelPending()
        releaseRouteHandle()
        activeSession?.close()
        activeSession = null
        pendingLink = null
        peerIdentity?.fill(0)
        peerIdentity = null
        localPeerHex = null
        rendezvousClient?.resetRequests?.tryEmit(Unit)
        peerVerified = false
        sessionReady = false
        lastRoute = null
        val current = stateFlow.value
        // A fresh state keeps only the typed identity code and invite input.
        stateFlow.value = BrowserLinkState(current.expectedIdentityCode, current.inviteInput, 0)
    }

    /** send readiness is bound to cryptographic peer, current generation and verified route. */
    fun isReadyToSend(sessionId: Long): Boolean {
        // A null consent check passes; only an explicit false blocks.
        if (consentCheck?.invoke() == false) return false
        val digest = peerIdentity ?: return false
        if (blockPolicy(peerIdFingerprint(digest))) return false
        // The peer context must be sent, the session ready, the key 32 non-zero bytes and the
        // session id confirmed.
        return peerVerified && sessionReady && digest.size == 32 &&
            digest.any { it != 0.toByte() } && activeSession?.getSessionInfo(sessionId)?.confirmed == true
    }

    /** Sends one reconnect grant per session when the peer supports reconnects. */
    fun tryGrantReconnect(sessionId: Long): Boolean = synchronized(lock) {
        // Grants only for the generation on screen, under the lock shared with epoch changes.
        if (stateFlow.value.generation != sessionId) return@synchronized false
        val capturedSession = activeSession ?: return@synchronized false
        val snapshot = capturedSession.getSessionInfo(sessionId) ?: return@synchronized false
        // A peer without reconnect support needs no grant, so this counts as success.
        if (!snapshot.reconnectCapable) return@synchronized true
        val identityBytes = peerIdentity ?: return@synchronized false
        if (blockPolicy(peerIdFingerprint(identityBytes))) return@synchronized false
        val verifier = pendingReconnect ?: return@synchronized false
        if (!verifier.tryIssue(System.currentTimeMillis(), snapshot.reconnectCapable, snapshot.confirmed)) return@synchronized false
        // The grant is sent once per session; later calls only report whether the verifier still
        // holds a current grant.
        if (!reconnectGranted) {
            val token = verifier.issueGrant() ?: return@synchronized false
            val envelope = BrowserNativeSignals.encodeGrant(token)
            try {
                val sent = activeSession?.sendApplication(
                    sessionId, RendezvousEnvelope(BrowserNativeApplicationKind.RECONNECT_GRANT, envelope)
                ) == true
                if (sent) reconnectGranted = true
                sent
            } finally {
                // The encoded grant is zeroed even if sending throws.
                envelope.fill(0)
            }
        } else {
            verifier.currentGrant() != null
        }
    }

    companion object {
        @JvmStatic
        fun peerIdFingerprint(peerIdentity: ByteArray): String {
            // Fingerprint is the first 8 bytes of the SHA-256 digest as 16 lowercase hex
            // characters.
            val digest = MessageDigest.getInstance("SHA-256").digest(peerIdentity).copyOf(8)
            return digest.joinToString("") { "%02x".format(it) }
        }
    }
}
