package app.renbero.delivery2

import app.renbero.dedup.PendingPrivateChat
import app.renbero.mesh.MeshNode

/**
 * Re-emits a queued private chat as a received private message.
 */
internal suspend fun resendQueued(
    mesh: MeshNode,
    queuedMessage: PendingPrivateChat,
) {
    // The timestamp field is filled from the queued entry's ttl, and the fingerprint goes into
    // senderPeerId.
    mesh.events.emit(
        RxMessage(
            sender = queuedMessage.peerIdHex,
            nickname = queuedMessage.nickname,
            text = queuedMessage.text,
            timestamp = queuedMessage.ttl,
            isPrivate = true,
            senderPeerId = queuedMessage.fingerprint,
            verified = queuedMessage.verified,
            messageIdHex = queuedMessage.messageIdHex,
            replyToMessageIdHex = queuedMessage.replyToMessageIdHex,
            expiresAtMillis = queuedMessage.expiresAtMillis,
        ),
    )
}
