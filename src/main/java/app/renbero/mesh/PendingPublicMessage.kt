package app.renbero.mesh

import app.renbero.protocol.RenbeRoPacket

/**
 * A signed public message waiting for its sender's authenticated-root to become known.
 * A full copy of the packet is kept.
 */
internal data class PendingPublicMessage(
    val packet: RenbeRoPacket,
    val ingressAddress: String,
    val receivedAtMs: Long,
)
