/*
 * Decides, for one inbound packet, whether this node delivers it locally and whether it
 * rebroadcasts a copy with TTL lowered by one. decide first drops self-originated packets, then
 * classifies the recipient as broadcast, local or other. It then picks local delivery by packet
 * type and applies the RELAYABLE set, TTL and addressing rules to rebroadcast. No state is kept,
 * so the result depends only on the packet and the local ID.
 */
package app.renbero.mesh

import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.PacketType

/**
 * Pure relay policy deciding local delivery and TTL-decremented rebroadcast of an inbound packet.
 *
 * Nodes never relay their own packets, and packets addressed to this node are not relayed
 * further unless they are ANNOUNCE or DEVICE_REVOCATION.
 */
object RelayPolicy {
    private val RELAYABLE: Set<PacketType> = setOf(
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

    fun decide(packet: RenbeRoPacket, localPeerId: ByteArray): RelayDecision {
        // Self-sent packets get neither delivery nor relay, whatever their type or TTL.
        if (packet.senderId.contentEquals(localPeerId)) return RelayDecision(false, false, null)

        val recipientId = packet.recipientId
        // A null recipient is handled the same as the broadcast ID.
        val isBroadcastByDefault = recipientId == null || recipientId.contentEquals(RenbeRoPacket.BROADCAST_ID)
        val isAddressedToLocal = recipientId?.contentEquals(localPeerId) == true

        // Unlisted types fall to false. For example, FRAGMENT is never delivered locally here even
        // though it can still be relayed.
        val deliverLocal =
            when (packet.type) {
                PacketType.ACK,
                PacketType.MESSAGE,
                PacketType.CIRCLE_DISCOVERY -> isBroadcastByDefault || isAddressedToLocal
                PacketType.NOISE_HANDSHAKE,
                PacketType.NOISE_ENCRYPTED,
                PacketType.SEALED_MAIL -> isAddressedToLocal
                PacketType.REQUEST_SYNC -> isAddressedToLocal || isBroadcastByDefault
                PacketType.ANNOUNCE,
                PacketType.DEVICE_REVOCATION,
                PacketType.COURIER -> true
                else -> false
            }
        // A packet arriving with ttl 0 is not relayed, and one with ttl 1 goes out as ttl 0.
        // Packets addressed to this node stop here unless they are ANNOUNCE or DEVICE_REVOCATION.
        // CIRCLE_DISCOVERY, SYNC_DIGEST and CHANNEL_POST are missing from RELAYABLE, so they never
        // relay.
        val shouldRelay =
            packet.type in RELAYABLE && packet.ttl > 0 &&
                !(isAddressedToLocal && packet.type != PacketType.ANNOUNCE &&
                    packet.type != PacketType.DEVICE_REVOCATION)
        val relayPacket = if (shouldRelay) packet.copy(ttl = packet.ttl - 1) else null

        return RelayDecision(deliverLocal, shouldRelay, relayPacket)
    }
}
