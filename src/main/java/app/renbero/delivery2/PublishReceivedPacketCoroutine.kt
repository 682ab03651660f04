/*
 * Publishes a received packet with its text as an RxMessage event.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.toHex

internal suspend fun MeshNode.publishReceivedPacket(packet: RenbeRoPacket, ingressAddress: String, text: String) {
    // Only sender hex, ingress address, text and TTL vary; the other arguments are fixed.
    events.emit(
        RxMessage(
            packet.senderId.toHex(),
            ingressAddress,
            text,
            packet.ttl,
            false, null, false, null, null, null, 0,
        ),
    )
}
