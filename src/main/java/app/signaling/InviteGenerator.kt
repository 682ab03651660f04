package app.signaling

import android.util.Base64
import app.renbero.online.AndroidBrowserLinkPhase

internal suspend fun generateInvite(session: BrowserLinkManager, sessionId: Long) {
    val connection = session.connectSession(sessionId)
    val invite = connection.createAnswer()
    // A newer attempt started while createAnswer was suspended; abort before overwriting
    // pendingLink.
    if (sessionId != session.attemptSeq) throw EngineClosedException.INSTANCE
    session.pendingLink = invite
    val publicKey = session.identity.signingPublicKey()
    // The public key copy is zeroed even if phrase building throws.
    val phrase = try {
        pairingPhraseV1Text(publicKey, invite.invite)
    } finally {
        publicKey.fill(0)
    }
    session.showLinkPhase(invite.generation, AndroidBrowserLinkPhase.INVITE_READY, phrase)
    session.stateFlow.value = session.stateFlow.value.copy(status = "Приглашение готово. Передайте его на второй экран.")
}

/**
 * The pairing phrase the second screen reads: "renbero-pair-v1:" and this phone's 32-byte identity
 * key, then "." and the signaling invite text, both base64url without padding (the form
 * InviteConnectJob parses).
 */
internal fun pairingPhraseV1Text(publicKey: ByteArray, signalingInvite: String): String {
    val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
    return "renbero-pair-v1:" + Base64.encodeToString(publicKey, flags) + "." +
        Base64.encodeToString(signalingInvite.encodeToByteArray(), flags)
}
