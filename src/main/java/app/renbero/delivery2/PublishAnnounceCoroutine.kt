/*
 * Publishes a received announce as an RxAnnounce event on the node's events.
 */
package app.renbero.delivery2

import app.renbero.crypto.AnnouncePayload
import app.renbero.mesh.MeshNode
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.toHex

internal suspend fun MeshNode.publishAnnounce(packet: RenbeRoPacket, payload: AnnouncePayload, authenticSource: Boolean) {
    // The fingerprint is included only when authenticSource is true, otherwise null.
    events.emit(
        RxAnnounce(
            packet.ttl,
            packet.senderId.toHex(),
            payload.nickname,
            if (authenticSource) payload.fingerprint() else null,
        ),
    )
}
