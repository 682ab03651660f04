/*
 * Delays a relay by a random jitter, then encodes the packet and queues it for the given peer. A
 * relay event is emitted only if any peer was queued. The jitter window is fixed when adaptive
 * tuning is off; otherwise it comes from the packet type, peer count and TTL.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.BinaryProtocol
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.PacketType
import app.renbero.shared.core.QueueClass
import kotlinx.coroutines.delay

/**
 * Relay a packet after a random delay whose window depends on packet type,
 * peer count and TTL, then queue it for sending.
 */
suspend fun relayPacketCoroutine(
    packet: RenbeRoPacket,
    mesh: MeshNode,
    peerKey: String,
) {
    val peerCount = mesh.peerCount()
    val hash = packet.type
    val hops = packet.ttl

    val adaptiveEnabled = mesh.settings.prefs
        .getBoolean("adaptive_relay_tuning_v1", true)

    val windows = if (!adaptiveEnabled) {
        DelayRange(10, 220)
    } else {
        // Each peer beyond the first adds 8 ms, capped at 160; for example, 6 peers give 40.
        val seatFactor = ((peerCount.coerceAtLeast(1) - 1) * 8).coerceAtMost(160)

        // Packets on their last hop get a shorter delay
        val hopFactor = if (hops <= 1) 20 else 0

        val base = when (hash) {
            PacketType.COURIER -> DelayRange(70, 280)
            PacketType.CHANNEL_POST -> DelayRange(70, 280)
            PacketType.MESSAGE, PacketType.NOISE_ENCRYPTED,
            PacketType.SEALED_MAIL -> DelayRange(35, 220)
            PacketType.NOISE_HANDSHAKE, PacketType.ANNOUNCE,
            PacketType.REQUEST_SYNC, PacketType.DEVICE_REVOCATION,
            PacketType.CIRCLE_DISCOVERY -> DelayRange(5, 55)
            PacketType.ACK, PacketType.SYNC_DIGEST -> DelayRange(5, 55)
            PacketType.FRAGMENT -> DelayRange(15, 120)
        }
        // A quarter of the peer factor raises the minimum and the full factor raises the maximum;
        // for example, a MESSAGE with 6 peers and TTL 1 gives a minimum of 35+10-20=25 and a
        // maximum of 220+40-20=240.
        val dense = seatFactor / 4
        DelayRange(
            (base.min + dense - hopFactor).coerceAtLeast(0),
            (base.max + seatFactor - hopFactor).coerceAtLeast(base.min)
        )
    }
    // The upper bound of nextInt is exclusive, so adding 1 makes the window maximum reachable.
    val delayMs = mesh.random.nextInt(windows.min, windows.max + 1)
    delay(delayMs.toLong())

    val bs = BinaryProtocol.encode(packet)
    val queueClass = when (hash) {
        PacketType.ANNOUNCE, PacketType.NOISE_HANDSHAKE,
        PacketType.ACK, PacketType.REQUEST_SYNC,
        PacketType.DEVICE_REVOCATION, PacketType.CIRCLE_DISCOVERY,
        PacketType.SYNC_DIGEST -> QueueClass.CONTROL
        PacketType.MESSAGE, PacketType.NOISE_ENCRYPTED,
        PacketType.FRAGMENT, PacketType.SEALED_MAIL, PacketType.COURIER,
        PacketType.CHANNEL_POST -> QueueClass.MEDIA_PREVIEW
    }
    // The returned count becomes the peers value of the relay event, and zero suppresses that
    // event.
    val queued = mesh.enqueue(bs, peerKey, queueClass, priority = 8)
    if (queued > 0) {
        mesh.events.emit(
            StatusMessage.Relayed(
                ttl = packet.ttl,
                peers = queued,
                typeName = packet.type.name,
                peerHex = peerKey,
            )
        )
    }
}
