package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.toHex

/** Report an outbox failure when the peer outbox is full. */
suspend fun outboxFullDropCoroutine(
    mesh: MeshNode,
    senderId: ByteArray,
    recipientId: ByteArray,
) {
    // Both ids are hex-encoded for the report; no retry happens here.
    mesh.events.emit(
        OutboxFailed(
            senderId.toHex(),
            recipientId.toHex(),
            "peer outbox full",
        )
    )
}
