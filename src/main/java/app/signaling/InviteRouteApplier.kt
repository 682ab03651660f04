/*
 * Accepts the pending invite's answer on the active session and passes the route to onSasReady,
 * unless a newer attempt began.
 */
package app.signaling

internal suspend fun applyInviteRoute(session: BrowserLinkManager, sessionId: Long) {
    val invite = requireNotNull(session.pendingLink) { "no outgoing invite" }
    val connection = requireNotNull(session.activeSession)
    val route = connection.acceptAnswer(invite)
    if (sessionId != session.attemptSeq) throw EngineClosedException.INSTANCE
    session.onSasReady(invite.generation, route)
}
