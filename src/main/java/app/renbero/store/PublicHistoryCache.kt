package app.renbero.store

import app.renbero.mesh.SeenSet
import app.renbero.protocol.BinaryProtocol
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.PacketType

/**
 * Bounded Public (#channel) history cache of broadcast message packets, keyed
 * by their sync fingerprint. We cache raw wire bytes so a sync reply can
 * inline them.
 *
 * Payloads are not decoded; the packet is cached as relayed.
 */
class PublicHistoryCache(
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val maxPackets: Int = MAX_PACKETS,
    private val ttlMs: Long = TTL_MS,
) {
    // With access order, lookups such as `fp in byFp` move entries to the end, so first() is the
    // least recently used entry, not the oldest.
    private val byFp = LinkedHashMap<String, CachedPublicPacket>(maxPackets, 0.75f, true)

    @Synchronized
    fun size(): Int { prune(); return byFp.size }

    /** Cache a packet. Returns true if it was a Public message and newly stored. */
    @Synchronized
    fun put(packet: RenbeRoPacket): Boolean {
        if (packet.type != PacketType.MESSAGE) return false
        val r = packet.recipientId
        // A null recipient counts as broadcast here.
        if (r != null && !r.contentEquals(RenbeRoPacket.BROADCAST_ID)) return false
        prune()
        val fp = SeenSet.fingerprint(packet)
        // A repeated fingerprint is not refreshed; its cachedAtMs stays at the first insert time.
        if (fp in byFp) return false
        byFp[fp] = CachedPublicPacket(fp, BinaryProtocol.encode(packet), packet.timestampMs, clock())
        // Entries are evicted by use order after inserting, so the cache holds at most maxPackets
        // packets.
        while (byFp.size > maxPackets) byFp.remove(byFp.entries.first().key)
        return true
    }

    /** Cache an already-encoded wire packet. */
    @Synchronized
    fun putWire(wire: ByteArray): Boolean {
        val p = BinaryProtocol.decode(wire) ?: return false
        return put(p)
    }

    /** Packets with a timestamp at or after [sinceMs], oldest first, capped. */
    @Synchronized
    fun since(sinceMs: Long, limit: Int = SYNC_REPLY_LIMIT): List<CachedPublicPacket> {
        prune()
        // The filter and sort use the packet's own timestamp, while expiry uses the local
        // cachedAtMs.
        return byFp.values
            .filter { it.timestampMs >= sinceMs }
            .sortedBy { it.timestampMs }
            .take(limit)
    }

    /** All cached fingerprints. */
    @Synchronized
    fun fingerprints(): Set<String> { prune(); return byFp.keys.toSet() }

    @Synchronized
    fun clear() = byFp.clear()

    private fun prune() {
        // With the 6 h TTL, an entry cached at time T is dropped by the first prune after T +
        // 21,600,000 ms.
        val cutoff = clock() - ttlMs
        val it = byFp.entries.iterator()
        while (it.hasNext()) if (it.next().value.cachedAtMs < cutoff) it.remove()
    }

    companion object {
        const val MAX_PACKETS = 1_000
        const val TTL_MS = 6L * 60 * 60 * 1000
        const val SYNC_REPLY_LIMIT = 32
    }
}
