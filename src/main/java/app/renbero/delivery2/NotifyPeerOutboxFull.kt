/*
 * Emits an OutboxFailed event with the same shape and reason text as notifyOutboxFull, for the
 * given peerKey and messageId.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.toHex

internal suspend fun notifyPeerOutboxFull(
    mesh: MeshNode,
    peerKey: ByteArray,
    messageId: ByteArray,
) {
    mesh.events.emit(
        OutboxFailed(
            peerKey.toHex(),
            messageId.toHex(),
            "peer outbox full",
        ),
    )
}
