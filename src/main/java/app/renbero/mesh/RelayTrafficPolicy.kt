package app.renbero.mesh

import app.renbero.protocol.PacketType

/**
 * Density-aware TTL and jitter policy applied to a packet this node originates.
 */
object RelayTrafficPolicy {
    fun originTtl(
        type: PacketType,
        logicalPeerCount: Int,
        adaptive: Boolean = true,
    ): Int {
        // Fixed TTLs that ignore peer count. They match the adaptive values for a sparse mesh of 8
        // or fewer peers.
        if (!adaptive) {
            return when (type) {
                PacketType.COURIER,
                PacketType.CIRCLE_DISCOVERY -> 0
                PacketType.ANNOUNCE,
                PacketType.DEVICE_REVOCATION -> 3
                PacketType.REQUEST_SYNC -> 2
                else -> 7
            }
        }

        // A negative peer count counts as zero, which yields the sparse TTLs.
        val count = logicalPeerCount.coerceAtLeast(0)
        return when (type) {
            // Courier and circle discovery hints stay local.
            PacketType.COURIER,
            PacketType.CIRCLE_DISCOVERY -> 0
            PacketType.ANNOUNCE -> 3
            // Revocations reach further in dense neighborhoods.
            PacketType.DEVICE_REVOCATION -> if (count > 8) 5 else 3
            // Sync requests get one extra hop in dense neighborhoods.
            PacketType.REQUEST_SYNC -> if (count > 8) 3 else 2
            else -> 7
        }
    }

    /**
     * Source jitter window. Denser meshes widen the window by a bounded padding, and packets
     * about to expire get a small head start.
     */
    fun jitter(
        type: PacketType,
        logicalPeerCount: Int,
        remainingTtl: Int,
        adaptive: Boolean = true,
    ): RelayJitterWindow {
        // The non-adaptive window is fixed for every type and ignores TTL urgency.
        if (!adaptive) return RelayJitterWindow(10, 220)

        // Density is at least 1, so a single peer or none adds no padding.
        val density = logicalPeerCount.coerceAtLeast(1)
        val paddingCap = 160
        // Adds 8 ms per extra peer, capped at 160 ms, which is reached at 21 peers.
        val densityPadding = ((density - 1) * 8).coerceAtMost(paddingCap)
        val urgency = if (remainingTtl <= 1) 20 else 0
        // The when has no else branch, so every PacketType must list its base window here.
        val base =
            when (type) {
                PacketType.COURIER -> RelayJitterWindow(70, 280)
                PacketType.CIRCLE_DISCOVERY -> RelayJitterWindow(5, 55)
                PacketType.ANNOUNCE,
                PacketType.DEVICE_REVOCATION,
                PacketType.REQUEST_SYNC,
                PacketType.SYNC_DIGEST,
                PacketType.NOISE_HANDSHAKE,
                PacketType.ACK -> RelayJitterWindow(5, 55)
                PacketType.FRAGMENT -> RelayJitterWindow(15, 120)
                PacketType.MESSAGE,
                PacketType.NOISE_ENCRYPTED,
                PacketType.CHANNEL_POST,
                PacketType.SEALED_MAIL -> RelayJitterWindow(35, 220)
            }
        // Min grows by a quarter of the padding and max by all of it. With 21 peers, MESSAGE gives
        // 75..380 ms, or 55..360 with TTL <= 1. Because padding/4 never exceeds padding, maxMs
        // stays >= minMs.
        return RelayJitterWindow(
            minMs = (base.minMs + densityPadding / 4 - urgency).coerceAtLeast(0),
            maxMs = (base.maxMs + densityPadding - urgency).coerceAtLeast(base.minMs),
        )
    }
}
