/*
 * Re-emits a stored PendingPrivateChat on mesh.events as an RxMessage built from its fields.
 */
package app.renbero.delivery2

import app.renbero.store.PendingPrivateChat
import app.renbero.mesh.MeshNode

internal suspend fun resendQueued(
    mesh: MeshNode,
    queuedMessage: PendingPrivateChat,
) {
    // The literal true and the trailing 0 are fixed, and every other argument comes from
    // queuedMessage.
    mesh.events.emit(
        RxMessage(
            queuedMessage.peerIdHex,
            queuedMessage.nickname,
            queuedMessage.text,
            queuedMessage.ttl,
            true,
            queuedMessage.fingerprint,
            queuedMessage.verified,
            queuedMessage.messageIdHex,
            queuedMessage.replyToMessageIdHex,
            queuedMessage.expiresAtMillis,
            0,
        ),
    )
}
