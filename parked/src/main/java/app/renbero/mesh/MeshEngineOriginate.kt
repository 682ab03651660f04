package app.renbero.mesh

import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.PacketType

private suspend fun MeshEngine.reportOutgoing(
    packet: RenbeRoPacket,
    label: String,
    totalBytes: Int,
    hopsHint: String,
    anyLink: Boolean,
) {
    // Chat messages get a structured Tx event; every other packet type is reported as a plain
    // status line.
    if (packet.type == PacketType.MESSAGE) {
        _events.emit(
            MeshEvent.Tx(
                label = label,
                bytes = totalBytes,
                detail = "$hopsHint links=$anyLink",
            ),
        )
    } else {
        _events.emit(
            MeshEvent.Status(
                "TX $label ($totalBytes B) $hopsHint links=$anyLink",
            ),
        )
    }
    // An extra status warns that nothing went out over the air when no link was available.
    if (!anyLink) {
        _events.emit(
            MeshEvent.Status("Send queued locally but no BLE links yet"),
        )
    }
}
