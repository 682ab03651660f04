/*
 * Applies the browser's answer to the session this side offered. If the session is still current
 * and both checks pass, the stored channel reconnects with the key and verification starts; any
 * failure ends the session with backoff.
 */
package app.browser

suspend fun reconnectStep(
    peer: BrowserReconnectPeerCoordinator,
    session: GetRouteContinuation,
    authorized: () -> Boolean,
    key: ByteArray,
) {
    try {
        val active = if (!peer.isCurrent(session)) {
            false
        } else {
            authorized() && peer.isActive()
        }
        if (!active) {
            peer.endSession(session, true)
            return
        }
        // attemptReconnect set both before queuing the offer; a null here throws, and the catch
        // ends the session.
        val accepted = requireNotNull(session.answer)
        val timestamp = requireNotNull(session.answerId)
        accepted.reconnect(timestamp, key)
        if (!peer.isCurrent(session)) {
            return
        }
        session.verifyPending = true
        peer.verifyAndRequest(session)
    } catch (e: Exception) {
        peer.endSession(session, true)
    } finally {
        // Wipe the received signal bytes.
        key.fill(0)
    }
}
