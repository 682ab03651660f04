/*
 * Emits OutboxFailed on mesh.events with the peer and message IDs in hex and a reason string
 * supplied by the caller, unlike the fixed-reason notifiers.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.toHex

internal suspend fun reportSendFailure(
    mesh: MeshNode,
    peerKey: ByteArray,
    messageId: ByteArray,
    reason: String,
) {
    mesh.events.emit(
        OutboxFailed(
            peerKey.toHex(),
            messageId.toHex(),
            reason,
        ),
    )
}
