/*
 * Emits an OutgoingMessage on mesh.events for a relay frame. Destination, ttl, sessionId,
 * contentType and a possibly null originalMessageId pass through unchanged.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.toHex

internal suspend fun sendRelayFrame(
    mesh: MeshNode,
    destination: String,
    ttl: Int,
    sessionId: String,
    payload: ByteArray,
    signature: ByteArray,
    contentType: String,
    originalMessageId: Long?,
) {
    // Payload and signature are hex-encoded here, and the fourth argument is always true.
    mesh.events.emit(
        OutgoingMessage(
            destination,
            ttl,
            sessionId,
            true,
            payload.toHex(),
            signature.toHex(),
            contentType,
            originalMessageId,
        ),
    )
}
