/*
 * Runs one connect attempt and, if it throws, tears down that attempt's session and records an
 * error.
 */
package app.signaling

internal suspend fun connectWithFailureHandling(block: suspend (Long) -> Unit, sessionId: Long, session: BrowserLinkManager) {
    runCatching {
        block(sessionId)
    }.onFailure { error ->
        if (error === EngineClosedException.INSTANCE || sessionId != session.attemptSeq) return@onFailure
        session.releaseRouteHandle()
        session.activeSession?.close()
        session.activeSession = null
        session.pendingLink = null
        session.setError("Не удалось подключить браузер. Проверьте приглашение и попробуйте ещё раз.")
    }
}
