/*
 * Answers a received offer by reconnecting while still authorized, else ends the session with
 * backoff; the signal bytes are zeroed either way.
 */
package app.browser

suspend fun authorizedCheck(
    authorized: () -> Boolean,
    peer: BrowserReconnectPeerCoordinator,
    session: GetRouteContinuation,
    key: ByteArray,
) {
    try {
        if (authorized()) {
            peer.attemptReconnect(session, key)
        } else {
            peer.endSession(session, true)
        }
    } finally {
        // Wipe the received signal bytes.
        key.fill(0)
    }
}
