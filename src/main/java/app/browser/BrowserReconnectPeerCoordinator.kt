/*
 * Manages reconnect sessions with a browser peer, allowing at most one at a time through the
 * atomic `current` slot. tryReconnect opens an initiator session, and attemptReconnect queues its
 * offer through the inner RendezvousExchange. receive takes the signals the exchange hands on: an
 * offer opens a responder session, and an answer is passed to reconnectStep. verifyAndRequest then
 * checks the subscription against expectedTag and marks the session established. Each step
 * rechecks isCurrent and isActive, and endSession clears the slot, applies backoff and releases
 * the session's guard and channel.
 */
package app.browser

import app.renbero.shared.online.BrowserRendezvousExchangeStatus
import app.renbero.shared.online.BrowserNativeSignalOperation
import app.signaling.ReconnectDispatcher
import java.io.Closeable
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class BrowserReconnectPeerCoordinator(
    private val registry: BrowserReconnectRegistry,
    owner: ByteArray,
    expectedTag: ByteArray,
    private val epoch: Long,
    signingSeed: ByteArray,
    httpClient: BrowserRendezvousHttpClient,
    private val budget: RateLimiter,
    private val authorized: () -> Boolean,
    private val dispatcher: ReconnectDispatcher,
) : Closeable {
    private val onAccepted: (TextDeliveryChannel, Long) -> Unit = { _, _ -> }
    private val onRejected: (TextDeliveryChannel, Long) -> Unit = { _, _ -> }
    private val clock: () -> Long = System::currentTimeMillis
    /**
     * These are copies, so later changes to the caller's arrays cannot alter the key or tag used
     * for matching.
     */
    private val ownerKey = owner.copyOf()
    private val expectedTag = expectedTag.copyOf()
    /**
     * Set only by close; isCurrent and isActive read it first.
     */
    val closed = AtomicBoolean(false)
    val current = AtomicReference<GetRouteContinuation?>(null)
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(job + Dispatchers.IO)
    /**
     * Serializes the queueSignal call in attemptReconnect with the exchange call in getStatus on
     * innerCoordinator.
     */
    private val mutex = Mutex()
    /**
     * Earliest budget time at which tryReconnect may open a session; Long.MIN_VALUE means no wait.
     */
    private val nextAllowedAt = AtomicLong(Long.MIN_VALUE)
    /**
     * Consecutive failures feeding the backoff in endSession, capped at 6 and reset once a session
     * is established.
     */
    private val failures = AtomicInteger(0)
    /**
     * The last argument routes each signal the exchange hands on to receive, casting it to
     * OpenedSignal and its check to () -> Boolean.
     */
    private val innerCoordinator = RendezvousExchange(
        registry,
        owner,
        expectedTag,
        epoch,
        signingSeed,
        httpClient,
        budget,
        authorized,
        { signal: Any?, current: Any? -> @Suppress("UNCHECKED_CAST") receive(signal as OpenedSignal, current as () -> Boolean) },
    )

    /**
     * The key is null for an initiator started by tryReconnect, so prepareNext builds the offer.
     * It is non-null for a responder answering a received offer, so prepare uses it. State is
     * rechecked after each external call, because the session may have been ended or the
     * coordinator closed in the meantime. Any exception ends the session with backoff.
     */
    suspend fun attemptReconnect(session: GetRouteContinuation, key: ByteArray?) {
        try {
            if (!isCurrent(session) || !isActive()) {
                endSession(session, true)
                return
            }
            val accepted = dispatcher.dispatch(ConditionCheck(this, session, 0))
            // The answer is stored under the session lock after a recheck. endSession closes
            // session.answer under the same lock, so it either sees this channel or the channel is
            // closed here.
            synchronized(session) {
                if (!isCurrent(session) || !isActive()) {
                    accepted.close()
                    return
                }
                session.answer = accepted
            }
            val chunk = if (key != null) {
                accepted.prepare(key)
            } else {
                accepted.prepareNext()
            }
            if (!isCurrent(session) || !isActive()) {
                endSession(session, true)
                return
            }
            // The copy is what gets decoded and queued, and it is wiped in the finally block
            // whatever happens.
            val signal = chunk.payload.copyOf()
            try {
                val decoded = requireNotNull(BrowserNativeSignals.decode(signal))
                synchronized(session) {
                    if (!isCurrent(session)) {
                        return
                    }
                    // The sequence and decoded session id let verifyAndRequest subscribe, and let
                    // receive match a later answer.
                    session.answerId = chunk.sequence
                    session.signalTag = decoded.sessionId.copyOf()
                    onAccepted.invoke(accepted, chunk.sequence)
                }
                mutex.lock()
                val queued = try {
                    if (!isCurrent(session) || !isActive()) {
                        false
                    } else {
                        innerCoordinator.queueSignal(signal, ConditionCheck(this, session, 1))
                    }
                } finally {
                    mutex.unlock()
                }
                if (!queued) {
                    endSession(session, true)
                    return
                }
            } finally {
                // Wipe the copied signal bytes.
                signal.fill(0)
            }
            // An initiator stops here; its verification starts in reconnectStep once the matching
            // answer arrives through receive.
            if (session.initiator) {
                return
            }
            // A responder has no answer to wait for, so it handles the incoming sequence and
            // verifies at once.
            accepted.handleIncoming(chunk.sequence)
            if (isCurrent(session)) {
                session.verifyPending = true
                verifyAndRequest(session)
            }
        } catch (e: Exception) {
            endSession(session, true)
        }
    }

    /**
     * Called from attemptReconnect, reconnectStep and getStatus polls while verifyPending is set.
     * It returns without change if the answer or its id is not recorded yet.
     */
    fun verifyAndRequest(session: GetRouteContinuation) {
        // JVM monitors are reentrant, so the endSession calls below can lock the same session
        // again inside this block.
        synchronized(session) {
            if (!isCurrent(session) || !session.verifyPending) {
                return@synchronized
            }
            if (!isActive()) {
                endSession(session, true)
                return@synchronized
            }
            val timestamp = session.answerId ?: return@synchronized
            val accepted = session.answer ?: return@synchronized
            val subscription = accepted.subscribe(timestamp)
            if (subscription == null) {
                endSession(session, true)
                return@synchronized
            }
            // The payload must match expectedTag byte for byte and be the last one; a mismatched
            // or partial one ends the session.
            if (!subscription.payload.contentEquals(expectedTag) || !subscription.isLast) {
                endSession(session, true)
                return@synchronized
            }
            // confirmed and established only turn true while the session is current, so repeated
            // polls skip steps already passed.
            if (!session.confirmed) {
                if (!isActive() || !accepted.canSend(timestamp)) {
                    endSession(session, true)
                    return@synchronized
                }
                session.confirmed = true
            }
            if (!session.established && subscription.connected) {
                if (!isActive() || !session.guard.tryIssue(clock(), true, true)) {
                    endSession(session, true)
                    return@synchronized
                }
                // Success clears the backoff, so the next failure starts again at one second.
                session.established = true
                failures.set(0)
                nextAllowedAt.set(Long.MIN_VALUE)
                try {
                    onRejected.invoke(accepted, timestamp)
                } catch (e: Exception) {
                    endSession(session, true)
                    return@synchronized
                }
                if (!isActive()) {
                    endSession(session, true)
                }
            }
        }
    }

    /**
     * The coordinator is active only when it is not closed and is authorized. The registry's peer
     * for expectedTag must also be trusted, carry a timestamp equal to epoch and parse both
     * payloads. closed is read again after authorized(), because close may run during that call.
     * Any exception counts as inactive.
     */
    fun isActive(): Boolean {
        return try {
            if (closed.get()) {
                false
            } else {
                val authorization = authorized()
                if (!authorization) {
                    false
                } else if (closed.get()) {
                    false
                } else {
                    val peer = registry.findPeer(expectedTag)
                    peer != null &&
                        peer.trusted &&
                        peer.timestamp == epoch &&
                        peer.parsePrimaryPayload() != null &&
                        peer.parseSecondaryPayload() != null
                }
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns null when the coordinator is inactive, when the guard does not acknowledge epoch, or
     * when another session holds current. Every null path after the guard is created revokes it,
     * directly or through endSession.
     */
    fun openSession(initiator: Boolean): GetRouteContinuation? {
        if (!isActive()) {
            return null
        }
        val guard = AuthTokenVerifier(
            registry,
            ownerKey,
            expectedTag,
            H6.c_2 { n -> ByteArray(n as Int).also { SecureRandom().nextBytes(it) } },
        )
        if (!guard.acknowledge(epoch)) {
            guard.revoke()
            return null
        }
        val session = GetRouteContinuation(initiator, budget.currentTime(), guard)
        // This only loops when compareAndSet fails but current then reads null, meaning a racing
        // endSession cleared the slot in between.
        while (!current.compareAndSet(null, session)) {
            if (current.get() != null) {
                guard.revoke()
                return null
            }
        }
        if (!isCurrent(session) || !isActive()) {
            endSession(session, true)
            return null
        }
        return session
    }

    fun isCurrent(session: GetRouteContinuation): Boolean {
        return !closed.get() && current.get() === session
    }

    /**
     * A closed coordinator reports CLOSED. If activity is lost, the coordinator closes itself and
     * reports DENIED. Otherwise a session not established within 45 000 ms of createdAt is ended,
     * and a pending verification is retried. For example, a session created at 10 000 and polled
     * at 55 000 is ended.
     */
    suspend fun getStatus(): BrowserRendezvousExchangeStatus {
        return if (closed.get()) {
            BrowserRendezvousExchangeStatus.CLOSED
        } else if (!isActive()) {
            close()
            BrowserRendezvousExchangeStatus.DENIED
        } else {
            val session = current.get()
            if (session != null) {
                if (!session.established && budget.currentTime() - session.createdAt >= 45_000L) {
                    endSession(session, true)
                } else if (session.verifyPending) {
                    verifyAndRequest(session)
                }
            }
            mutex.lock()
            try {
                innerCoordinator.exchange()
            } finally {
                mutex.unlock()
            }
        }
    }

    /**
     * Starts an initiator attempt only when active, past nextAllowedAt and with no session in
     * progress; attemptReconnect then runs on the IO scope.
     */
    fun tryReconnect() {
        if (!isActive() || budget.currentTime() < nextAllowedAt.get() || current.get() != null) {
            return
        }
        val session = openSession(true) ?: return
        ioScope.launch { attemptReconnect(session, null) }
    }

    /**
     * A signal the browser sent through the rendezvous (the exchange hands on each newly stored
     * one, with its own authority check): an offer opens a session that answers it, an answer
     * completes the session this side offered.
     */
    fun receive(signal: OpenedSignal, current: () -> Boolean) {
        val message = BrowserNativeSignals.decodeSignal(signal.payload) ?: return
        // The payload is copied because the launched coroutine outlives this call, and each early
        // return below wipes the copy.
        val key = signal.payload.copyOf()
        // The launched step checks both the exchange's condition and this coordinator's own
        // authorization.
        val stillAuthorized = { current() && authorized() }
        when (message.operation) {
            BrowserNativeSignalOperation.OFFER -> {
                val session = openSession(false) ?: return key.fill(0)
                ioScope.launch { authorizedCheck(stillAuthorized, this@BrowserReconnectPeerCoordinator, session, key) }
            }
            BrowserNativeSignalOperation.ANSWER -> {
                // Only the answer to this side's pending offer counts: same session id, no answer applied yet.
                val session = this.current.get()
                if (session == null || !session.initiator || session.verifyPending ||
                    !message.sessionId.contentEquals(session.signalTag)) return key.fill(0)
                ioScope.launch { reconnectStep(this@BrowserReconnectPeerCoordinator, session, stillAuthorized, key) }
            }
        }
    }

    override fun toString(): String {
        return "BrowserReconnectPeerCoordinator(<redacted>)"
    }

    /**
     * Only the session holding current is torn down. A call for a stale session, or a repeated
     * call, returns at once, so the cleanup runs once per session.
     */
    fun endSession(session: GetRouteContinuation, backoff: Boolean) {
        while (!current.compareAndSet(session, null)) {
            if (current.get() !== session) {
                return
            }
        }
        if (backoff && !closed.get()) {
            // Exponential backoff in seconds, capped at 30.
            val updated = failures.updateAndGet { minOf(it + 1, 6) }
            val base = budget.currentTime()
            val factor = 1L shl (updated - 1)
            val seconds = if (factor > 30L) {
                30L
            } else {
                factor
            }
            nextAllowedAt.set(base + seconds * 1000)
        }
        // Holding the session lock keeps this cleanup from interleaving with attemptReconnect
        // storing the answer or with verifyAndRequest.
        synchronized(session) {
            session.established = false
            val tag = session.signalTag
            if (tag != null) {
                innerCoordinator.cancelIfCurrent(tag)
            }
            session.guard.revoke()
            session.answer?.close()
        }
    }

    /**
     * closed is set before the session is ended, so endSession skips the backoff. Cancelling the
     * job then cancels coroutines launched on ioScope.
     */
    override fun close() {
        if (!closed.compareAndSet(false, true)) {
            return
        }
        val session = current.get()
        if (session != null) {
            endSession(session, true)
        }
        innerCoordinator.close()
        job.cancel()
    }
}
