/*
 * Emits a send event: an outgoing-message entry for MESSAGE packets and a status line for other
 * types, plus a warning when no link exists.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.PacketType

/** Log send. */
suspend fun sendLogCoroutine(
    packet: RenbeRoPacket,
    mesh: MeshNode,
    peerLabel: String,
    size: Int,
    path: String,
    linked: Boolean,
) {
    val type = packet.type

    if (type == PacketType.MESSAGE) {
        mesh.events.emit(
            OutgoingMessage(
                peerLabel,
                size,
                "$path links=$linked",
                false,
                null,
                null,
                null,
                null,
            )
        )
    } else {
        val total = "$path links=$linked"
        mesh.events.emit(Status2("TX $peerLabel ($size B) $total"))
    }
    // This warning is emitted in addition to the send event, not instead of it.
    if (!linked) {
        mesh.events.emit(Status2("Send queued locally but no BLE links yet"))
    }
}
