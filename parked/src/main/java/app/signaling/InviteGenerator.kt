package app.signaling

import app.renbero.online.AndroidBrowserLinkPhase

internal suspend fun generateInvite(session: BrowserSession, sessionId: Long) {
    val connection = BrowserSession.startDefaultLink(session, sessionId)
    val invite = connection.createAnswer()
    // A newer attempt started while createAnswer was suspended; abort before overwriting
    // pendingLink.
    if (sessionId != session.attemptSeq) throw StaleAttemptException
    session.pendingLink = invite
    val publicKey = session.identity.signingPublicKey()
    // The public key copy is zeroed even if phrase building throws.
    val phrase = try {
        pairingPhraseV1Text(publicKey, invite.signalingInvite)
    } finally {
        publicKey.fill(0)
    }
    session.setPhaseWithStatus(invite.generation, AndroidBrowserLinkPhase.INVITE_READY, phrase)
    session.stateFlow.value = session.stateFlow.value.copy(status = "Приглашение готово. Передайте его на второй экран.")
}
