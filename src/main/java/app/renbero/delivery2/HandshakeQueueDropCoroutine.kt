package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.toHex

/** Report an outbox failure when the handshake queue is unavailable. */
suspend fun handshakeQueueDropCoroutine(
    mesh: MeshNode,
    senderId: ByteArray,
    recipientId: ByteArray,
) {
    // Both ids are hex-encoded for the report; no retry happens here.
    mesh.events.emit(
        OutboxFailed(
            senderId.toHex(),
            recipientId.toHex(),
            "handshake queue unavailable",
        )
    )
}
