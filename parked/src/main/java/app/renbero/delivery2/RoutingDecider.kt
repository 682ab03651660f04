/*
 * Decides, for an incoming packet, whether to handle it locally and whether to forward it. When
 * forwarding, it returns a copy with the TTL reduced by one. Packets from the local peer are
 * neither handled nor relayed.
 */
package app.renbero.delivery2

import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.PacketType

/**
 * Decide local processing and relay flooding for incoming packets.
 */
object RoutingDecider {

    private val relayableTypes = setOf(
        PacketType.MESSAGE,
        PacketType.ANNOUNCE,
        PacketType.FRAGMENT,
        PacketType.ACK,
        PacketType.NOISE_HANDSHAKE,
        PacketType.NOISE_ENCRYPTED,
        PacketType.REQUEST_SYNC,
        PacketType.SEALED_MAIL,
        PacketType.COURIER,
        PacketType.DEVICE_REVOCATION,
    )

    /** Decide whether packet should be processed locally and whether it should be relayed. */
    fun decideRouting(packet: RenbeRoPacket, localPeerId: ByteArray): RouteDecision {
        // This check comes first, so a packet bearing our own sender ID is never relayed, whatever
        // its type or TTL.
        if (packet.senderId.contentEquals(localPeerId)) {
            return RouteDecision(false, false, null)
        }

        val rid        = packet.recipientId
        // A missing recipient counts as broadcast.
        val isBroadcast  = rid == null || rid.contentEquals(RenbeRoPacket.BROADCAST_ID)
        val isExplicitMe = rid != null && rid.contentEquals(localPeerId)
        // Types not listed, such as CHANNEL_POST, FRAGMENT and SYNC_DIGEST, are never processed
        // locally.
        val processLocally = when (packet.type) {
            PacketType.MESSAGE, PacketType.ACK,
            PacketType.CIRCLE_DISCOVERY -> isBroadcast || isExplicitMe
            PacketType.NOISE_HANDSHAKE,
            PacketType.NOISE_ENCRYPTED,
            PacketType.SEALED_MAIL -> isExplicitMe
            PacketType.REQUEST_SYNC -> isExplicitMe || isBroadcast
            PacketType.ANNOUNCE, PacketType.DEVICE_REVOCATION,
            PacketType.COURIER -> true
            else -> false
        }

        // CHANNEL_POST, CIRCLE_DISCOVERY and SYNC_DIGEST are never relayed.
        val relayableType = packet.type in relayableTypes
        // Packets addressed to us are not relayed, except announcements and revocations
        val addressedToMe = isExplicitMe &&
                packet.type != PacketType.ANNOUNCE &&
                packet.type != PacketType.DEVICE_REVOCATION
        // A TTL of 0 stops relaying; for example, an ACK with TTL 3 for another peer is relayed
        // with TTL 2.
        val shouldRelay   = relayableType &&
                packet.ttl > 0 &&
                !addressedToMe
        val forwardPacket = if (shouldRelay) packet.copy(ttl = packet.ttl - 1) else null

        return RouteDecision(
            processLocally,
            shouldRelay,
            forwardPacket,
        )
    }
}
