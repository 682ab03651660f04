package app.browser

/**
 * One reconnect session of [BrowserReconnectPeerCoordinator] with a known browser: who offered,
 * when it opened, the reconnect authority it holds ([guard]), the link session that answers or
 * offers ([answer], its generation [answerId]), the session id of the signal it queued
 * ([signalTag]) and how far it got.
 */
class GetRouteContinuation(
    @JvmField val initiator: Boolean,
    @JvmField val createdAt: Long,
    @JvmField val guard: AuthTokenVerifier,
) {
    /**
     * Mutable session progress with no synchronization here. These fields start empty or false and
     * are set as the session advances.
     */
    @JvmField var answer: TextDeliveryChannel? = null
    @JvmField var answerId: Long? = null
    @JvmField var signalTag: ByteArray? = null
    @JvmField var verifyPending = false
    @JvmField var confirmed = false
    @JvmField var established = false
}
