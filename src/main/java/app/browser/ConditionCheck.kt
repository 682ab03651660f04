package app.browser

/**
 * The authority a reconnect session's steps hand on (kind 0 to the link session it opens, kind 1
 * to the signal it queues on the rendezvous): it holds while [session] is the coordinator's
 * current one and the browser is still known, trusted and at the coordinator's epoch.
 */
class ConditionCheck(
    private val coordinator: BrowserReconnectPeerCoordinator,
    private val session: GetRouteContinuation,
    @JvmField val kind: Int,
) : () -> Boolean {
    /**
     * Checked on every call, so the authority ends as soon as the session is replaced or the
     * coordinator's check fails.
     */
    override fun invoke(): Boolean = coordinator.isCurrent(session) && coordinator.isActive()
}
