/*
 * Rebuilds packets from frames received on each link and passes unframed input straight through as
 * a copy. Partial packets are kept in an insertion-ordered map keyed by link and frame id. Every
 * public method holds the instance monitor. Stale entries are pruned on each decodable offer and
 * on pendingCount. Any rule break (total mismatch, conflicting duplicate, size cap) discards the
 * whole assembly.
 */
package app.renbero.mesh.ble

import java.util.LinkedHashMap

/** Reassembles RenbeRo BLE frames per link. Thread-safe. */
internal class BleFrameReassembler(
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val timeoutMs: Long = BleFrameReassembler.TIMEOUT_MS,
    private val maxConcurrent: Int = BleFrameReassembler.MAX_CONCURRENT,
    private val maxPacketBytes: Int = BleFrameReassembler.MAX_PACKET_BYTES
) {
    // chunks is indexed by frame index and stays null until that frame arrives. receivedBytes is
    // the sum of the stored chunk sizes and is used for both the size cap and the final buffer
    // length.
    private data class Assembly(
        val total: Int,
        val chunks: Array<ByteArray?>,
        var receivedBytes: Int,
        var lastSeenMs: Long
    )

    private val assemblies = LinkedHashMap<String, Assembly>()

    @Synchronized
    fun offer(linkId: String, raw: ByteArray): BleFrameIngress {
        if (!BleFrameCodec.isFramed(raw)) {
            return BleFrameIngress.Packet(raw.copyOf())
        }

        val frame = BleFrameCodec.decode(raw) ?: return BleFrameIngress.Invalid
        pruneLocked()

        /**
         * Lowercasing lets link ids that differ only in case share the same assemblies, and the
         * link prefix keeps equal frame ids from different links apart.
         */
        val key = "${linkId.lowercase()}|${frame.frameId}"
        var assembly = assemblies[key]
        if (assembly == null) {
            if (assemblies.size >= maxConcurrent) {
                // The first entry is the earliest inserted, not the least recently updated,
                // because later frames update the entry in place and never reinsert it.
                val oldest = assemblies.entries.first()
                assemblies.remove(oldest.key)
            }
            assembly = Assembly(
                total = frame.total,
                chunks = arrayOfNulls(frame.total),
                receivedBytes = 0,
                lastSeenMs = clock()
            )
            assemblies[key] = assembly
        } else if (assembly.total != frame.total) {
            assemblies.remove(key)
            return BleFrameIngress.Invalid
        }

        val existing = assembly.chunks[frame.index]
        if (existing != null) {
            // A repeated frame with identical bytes is ignored, but one with different bytes
            // invalidates the packet.
            return if (existing.contentEquals(frame.chunk)) {
                BleFrameIngress.Incomplete
            } else {
                assemblies.remove(key)
                BleFrameIngress.Invalid
            }
        }

        /**
         * The cap is checked before storing. With the default 8192, chunks totalling 8100 plus a
         * 172-byte chunk make 8272, so the result is Invalid.
         */
        val newReceived = assembly.receivedBytes + frame.chunk.size
        if (newReceived > maxPacketBytes) {
            assemblies.remove(key)
            return BleFrameIngress.Invalid
        }

        assembly.chunks[frame.index] = frame.chunk.copyOf()
        assembly.receivedBytes = newReceived
        assembly.lastSeenMs = clock()

        /**
         * Chunks are joined in index order, which matches the order in which split cut them.
         */
        if (assembly.chunks.all { it != null }) {
            assemblies.remove(key)
            val packet = ByteArray(assembly.receivedBytes)
            var offset = 0
            for (chunk in assembly.chunks) {
                chunk!!.copyInto(packet, offset)
                offset += chunk.size
            }
            return BleFrameIngress.Packet(packet)
        }

        return BleFrameIngress.Incomplete
    }

    @Synchronized
    fun pendingCount(): Int {
        pruneLocked()
        return assemblies.size
    }

    @Synchronized
    fun clear() {
        assemblies.clear()
    }

    private fun pruneLocked() {
        // With the default 10000 ms, an entry last touched at t = 1000 is dropped by any prune
        // after t = 11000.
        val cutoff = clock() - timeoutMs
        assemblies.entries.removeAll { it.value.lastSeenMs < cutoff }
    }

    companion object {
        const val TIMEOUT_MS = 10_000L
        const val MAX_CONCURRENT = 16
        const val MAX_PACKET_BYTES = 8_192
    }
}
