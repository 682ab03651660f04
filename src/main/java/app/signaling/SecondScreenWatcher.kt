/*
 * Polls the connection until the second screen confirms the expected peer. It then grants
 * reconnect, sends peer context and connects WebRTC before marking the link CONNECTED. A failing
 * step fails the session with its own message, and 100 polls without confirmation set a timeout
 * error.
 */
package app.signaling

import app.renbero.online.AndroidBrowserLinkPhase
import kotlinx.coroutines.delay

internal suspend fun watchSecondScreen(
    session: BrowserLinkManager,
    sessionId: Long,
    connection: NativeSignalSession,
    expectedPeerId: Long,
) {
    // Polls the session for up to 100 rounds, 100 ms apart.
    repeat(100) {
        // A superseded attempt, replaced connection or changed generation stops the watcher
        // silently, so it never writes stale state.
        if (session.connectionEpoch != sessionId || session.activeSession !== connection) return
        if (session.stateFlow.value.generation != expectedPeerId) return
        // A null session info also ends polling quietly, with no error.
        val state = connection.getSessionInfo(expectedPeerId) ?: return
        if (state.confirmed) {
            if (!session.tryGrantReconnect(expectedPeerId)) {
                return session.failSession(expectedPeerId, "Не удалось сохранить разрешение на повторное подключение.")
            }
            if (!session.sendPeerContext(expectedPeerId)) {
                return session.failSession(expectedPeerId, "Не удалось согласовать route peer ID с браузером.")
            }
            if (!session.connectWebRtc(expectedPeerId)) {
                return session.failSession(expectedPeerId, "Не удалось подключить защищённый файловый маршрут WebRTC.")
            }
            session.stateFlow.value = session.stateFlow.value.copy(
                phase = AndroidBrowserLinkPhase.CONNECTED,
                status = "Защищённый браузерный канал готов.",
            )
            return
        }
        delay(100L)
    }
    // The timeout error is set only if this attempt still owns the session and generation.
    if (session.connectionEpoch == sessionId && session.activeSession === connection && session.stateFlow.value.generation == expectedPeerId) {
        session.setError("Второй экран не подтвердил код вовремя. Переподключитесь.")
    }
}
