/*
 * Emits a status event for an L2CAP send, reporting the ciphertext payload size and the encoded
 * blob size.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.RenbeRoPacket

/** Log an encrypted L2CAP send. */
suspend fun l2capSendLogCoroutine(
    mesh: MeshNode,
    packet: RenbeRoPacket,
    blob: ByteArray,
) {
    mesh.events.emit(
        Status2(
            "TX [private ${packet.payload.size}B ct] (${blob.size} B) L2CAP CoC"
        )
    )
}
