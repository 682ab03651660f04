/*
 * Emits the payload, hex-encoded, as an OutboxFlushed event on events.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.toHex

internal suspend fun MeshNode.emitPeerHex(payload: ByteArray) {
    events.emit(OutboxFlushed(payload.toHex()))
}
