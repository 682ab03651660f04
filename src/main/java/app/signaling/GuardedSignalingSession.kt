/*
 * Wraps an AccountApiClient so its routes and subscriptions affect the BrowserLinkManager only
 * while this connection and sessionId are current and isActive() holds. Each prepared route sets
 * the shared state to CONNECTING and starts WebRTC for its sequence. A connected subscription
 * drives the reconnect handshake to CONNECTED.
 */
package app.signaling

import app.browser.PreparedReconnect
import app.browser.TextDeliveryChannel
import app.renbero.online.AndroidBrowserLinkPhase

class GuardedSignalingSession(
    private val delegate: AccountApiClient,
    private val session: BrowserLinkManager,
    private val connection: NativeSignalSession,
    private val sessionId: Long,
    private val isActive: () -> Boolean,
) : TextDeliveryChannel {
    private val wrapped = delegate

    override suspend fun prepare(routeId: ByteArray): PreparedReconnect {
        val prepared = delegate.prepare(routeId)
        prepareSavedFileRoute(prepared)
        return prepared
    }

    override fun canSend(bytes: Long): Boolean = wrapped.canSend(bytes)

    override suspend fun reconnect(clientGeneration: Long, routeId: ByteArray) =
        wrapped.reconnect(clientGeneration, routeId)

    override suspend fun handleIncoming(clientGeneration: Long) =
        wrapped.handleIncoming(clientGeneration)

    override suspend fun prepareNext(): PreparedReconnect {
        val prepared = delegate.prepareNext()
        prepareSavedFileRoute(prepared)
        return prepared
    }

    /**
     * Throws through check when the session is stale or WebRTC cannot start, so prepare and
     * prepareNext fail rather than return an unusable route.
     */
    private fun prepareSavedFileRoute(prepared: PreparedReconnect) {
        check(isSessionCurrent())
        val generation = prepared.sequence
        session.stateFlow.value = session.stateFlow.value.copy(
            phase = AndroidBrowserLinkPhase.CONNECTING,
            generation = generation,
        )
        check(session.connectWebRtc(generation)) { "Cannot prepare saved file route" }
    }

    override fun subscribe(clientGeneration: Long) =
        if (!isSessionCurrent()) null
        else delegate.subscribe(clientGeneration)?.let { subscription ->
            if (subscription.connected && session.stateFlow.value.phase != AndroidBrowserLinkPhase.CONNECTED) {
                // Grant, WebRTC and peer context run in order, with currency rechecked between
                // steps; any failure closes the channel and yields null.
                if (!session.tryGrantReconnect(clientGeneration) || !isSessionCurrent() ||
                    !session.connectWebRtc(clientGeneration) || !isSessionCurrent() ||
                    !session.sendPeerContext(clientGeneration)) {
                    close()
                    return@let null
                }
                // Returns null without closing if the handshake succeeded but the session was
                // replaced.
                if (!isSessionCurrent()) return@let null
                session.stateFlow.value = session.stateFlow.value.copy(
                    phase = AndroidBrowserLinkPhase.CONNECTED,
                    route = connection.pendingSessions[clientGeneration]?.route,
                    status = "Связь восстановлена.",
                )
            }
            // Route refresh runs for every current connected subscription, even when the phase was
            // already CONNECTED.
            if (subscription.connected && isSessionCurrent()) {
                session.maybeRefreshRoute(clientGeneration, sessionId)
            }
            subscription
        }

    override fun close() {
        // Only the current connection resets the whole manager; a stale wrapper closes just its
        // delegate and leaves a newer session alone.
        if (session.activeSession === connection && session.connectionEpoch == sessionId) {
            session.resetSession()
        } else {
            delegate.close()
        }
    }

    private fun isSessionCurrent(): Boolean =
        session.activeSession === connection && session.connectionEpoch == sessionId && isActive()
}
