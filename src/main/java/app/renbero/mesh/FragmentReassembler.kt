package app.renbero.mesh

import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.FragmentCodec
import app.renbero.protocol.PacketType
import app.renbero.protocol.toHex

/**
 * Reassembles `FRAGMENT` packets into the original packet. Assemblies are
 * keyed by `senderHex|fragmentIdHex`, reassembly completes only once every
 * index arrives (out-of-order OK), and assemblies not updated within the
 * timeout are dropped. The reconstructed inner packet uses the default
 * packet version.
 *
 * Once an assembly has its first fragment, every later piece must match
 * `total` / `originalType` / `recipientId` / `timestampMs` / signature, or
 * the offender is dropped (`Invalid`) and the accepted pieces kept — so one
 * bogus fragment cannot cancel a valid reassembly.
 */
class FragmentReassembler(
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val timeoutMs: Long = TIMEOUT_MS,
    private val maxConcurrent: Int = MAX_CONCURRENT,
) {
    companion object {
        const val TIMEOUT_MS = 15 * 60_000L
        const val MAX_CONCURRENT = 16
    }

    private data class Assembly(
        val senderId: ByteArray,
        val fragmentId: ByteArray,
        val total: Int,
        val originalType: PacketType,
        val recipientId: ByteArray?,
        val timestampMs: Long,
        val ttl: Int,
        val signature: ByteArray?,
        val chunks: Array<ByteArray?>,
        var lastMs: Long,
    )

    private val assemblies = LinkedHashMap<String, Assembly>()

    /**
     * Offer a decoded envelope (expected `type == FRAGMENT`). Returns the
     * reassembled packet once complete, `Incomplete` while waiting, or
     * `Invalid` when the envelope is not a parseable fragment or conflicts
     * with the pending assembly.
     */
    @Synchronized
    fun offer(envelope: RenbeRoPacket): ReassemblyResult {
        if (envelope.type != PacketType.FRAGMENT) return ReassemblyResult.Invalid
        val header = FragmentCodec.decodePayload(envelope.payload) ?: return ReassemblyResult.Invalid

        // Reject anything above the 32-fragment cap.
        if (header.total > 32) return ReassemblyResult.Invalid

        /**
         * Pruning runs before lookup, so an assembly idle beyond the timeout is dropped and its
         * key restarts fresh rather than resuming.
         */
        pruneLocked()
        val key = keyOf(envelope.senderId, header.fragmentId)
        var assembly = assemblies[key]
        if (assembly == null) {
            // Cap concurrent assemblies so peers cannot blow memory by
            // opening unfinished assemblies. Evict the least recently updated.
            if (assemblies.size >= maxConcurrent) {
                // Eviction scans every entry for the oldest lastMs, not insertion order; at most
                // one entry is removed, which is enough because this path adds exactly one.
                assemblies.entries
                    .minByOrNull { it.value.lastMs }
                    ?.let { assemblies.remove(it.key) }
            }
            // Byte arrays are copied so later mutation of the envelope cannot change the stored
            // metadata that later fragments are compared against.
            assembly = Assembly(
                senderId = envelope.senderId.copyOf(),
                fragmentId = header.fragmentId.copyOf(),
                total = header.total,
                originalType = header.originalType,
                recipientId = envelope.recipientId?.copyOf(),
                timestampMs = envelope.timestampMs,
                ttl = envelope.ttl,
                signature = envelope.signature?.copyOf(),
                chunks = arrayOfNulls(header.total),
                lastMs = clock(),
            )
            assemblies[key] = assembly
        } else if (assembly.total != header.total ||
            assembly.originalType != header.originalType ||
            assembly.timestampMs != envelope.timestampMs ||
            !sameBytes(assembly.recipientId, envelope.recipientId) ||
            !sameBytes(assembly.signature, envelope.signature)
        ) {
            // Same (sender, fragmentId) but conflicting metadata: drop the
            // offender, keep the accepted pieces (a bogus fragment must not
            // cancel a valid assembly).
            return ReassemblyResult.Invalid
        }

        /**
         * Checked only after the assembly exists, so a first fragment with an out-of-range index
         * still creates an empty assembly that later expires or is evicted.
         */
        if (header.index >= assembly.total) return ReassemblyResult.Invalid
        /**
         * A repeated index overwrites the earlier chunk; the last copy received wins.
         */
        assembly.chunks[header.index] = header.chunk
        assembly.lastMs = clock()

        /**
         * Completion needs every slot filled; with total 3 and indices 2, 0, 1 arriving, only the
         * third call returns Complete.
         */
        if (assembly.chunks.any { it == null }) return ReassemblyResult.Incomplete
        /**
         * Removed before joining so a completed id is forgotten; a later fragment with the same
         * key starts a new assembly.
         */
        assemblies.remove(key)

        val joined = FragmentCodec.joinChunks(assembly.chunks.map { it!! })
        val packet = RenbeRoPacket(
            type = assembly.originalType,
            ttl = assembly.ttl,
            timestampMs = assembly.timestampMs,
            senderId = assembly.senderId,
            recipientId = assembly.recipientId,
            payload = joined,
            signature = assembly.signature,
        )
        return ReassemblyResult.Complete(packet)
    }

    /** Number of in-flight assemblies (for tests and diagnostics). */
    @Synchronized
    fun pendingCount(): Int = assemblies.size

    private fun pruneLocked() {
        // An entry expires only when strictly older than the cutoff; with the 15-minute default,
        // one updated exactly 900000 ms ago survives.
        val cutoff = clock() - timeoutMs
        val iterator = assemblies.entries.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().value.lastMs < cutoff) iterator.remove()
        }
    }

    private fun keyOf(sender: ByteArray, fragmentId: ByteArray): String =
        sender.toHex() + "|" + fragmentId.toHex()

    // Two nulls match, one null never matches, and non-null arrays compare by content rather than
    // identity.
    private fun sameBytes(a: ByteArray?, b: ByteArray?): Boolean =
        if (a == null || b == null) a == null && b == null else a.contentEquals(b)
}
