/*
 * Emits OutboxFailed on mesh.events with the peer and message IDs in hex and the fixed reason
 * "peer outbox full".
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.toHex

internal suspend fun notifyOutboxFull(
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
