package app.renbero.delivery2

import app.renbero.crypto.AnnouncePayload
import app.renbero.mesh.MeshNode
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.toHex

internal suspend fun MeshNode.publishAnnounce(packet: RenbeRoPacket, payload: AnnouncePayload, authenticSource: Boolean) {
    events.emit(
        ChatEvent.RxAnnounce(
            ttl = packet.ttl,
            fromHex = packet.senderId.toHex(),
            nickname = payload.nickname,
            fingerprint = if (authenticSource) payload.fingerprint() else null,
        ),
    )
}
