/*
 * Remembers which (origin, message id) pairs of 8 bytes each have been seen, and mirrors them to a
 * blob store as newline-separated v1 rows of two hex ids and a timestamp. The constructor loads
 * the stored rows and then drops expired ones, and every public method is synchronized and prunes
 * before it answers. Each change rewrites the whole blob. If the write throws, the map is restored
 * from a snapshot so that memory matches storage.
 */
package app.renbero.store

import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex

class DeliveredMessageSet(
    private val storage: MutableBlobStore,
    private val clock: () -> Long = System::currentTimeMillis,
    private val ttlMs: Long = TTL_MS,
    private val maxEntries: Int = MAX_ENTRIES
) {
    private data class Entry(
        val origin: ByteArray,
        val messageId: ByteArray,
        val seenAtMs: Long
    )

    /**
     * Insertion-ordered, so the first entry is the one inserted earliest and is the first to be
     * evicted.
     */
    private val entries = LinkedHashMap<String, Entry>()

    init {
        load()
        pruneLocked()
    }

    @Synchronized
    fun markIfNew(originPeerId: ByteArray, messageId: ByteArray): Boolean {
        return remember(originPeerId, messageId) == DeliveredRememberResult.ACCEPTED
    }

    @Synchronized
    fun remember(originPeerId: ByteArray, messageId: ByteArray): DeliveredRememberResult {
        require(originPeerId.size == 8)
        require(messageId.size == 8)
        // A prune whose write failed ends the call before any insert.
        if (!pruneLocked()) return DeliveredRememberResult.STORAGE_FAILURE
        val key = key(originPeerId, messageId)
        if (entries.containsKey(key)) return DeliveredRememberResult.DUPLICATE

        // Snapshot taken before the insert and eviction so that both can be undone.
        val previous = LinkedHashMap(entries)
        entries[key] = Entry(
            origin = originPeerId.copyOf(),
            messageId = messageId.copyOf(),
            seenAtMs = clock()
        )
        // Over maxEntries, the oldest inserted entries are dropped until the cap holds.
        while (entries.size > maxEntries) {
            entries.remove(entries.entries.first().key)
        }
        return try {
            persist()
            DeliveredRememberResult.ACCEPTED
        } catch (_: RuntimeException) {
            entries.clear()
            entries.putAll(previous)
            DeliveredRememberResult.STORAGE_FAILURE
        }
    }

    @Synchronized
    fun contains(originPeerId: ByteArray, messageId: ByteArray): Boolean {
        require(originPeerId.size == 8)
        require(messageId.size == 8)
        // When pruning could not be saved, the pair is reported as present.
        if (!pruneLocked()) return true
        return entries.containsKey(key(originPeerId, messageId))
    }

    @Synchronized
    fun size(): Int {
        pruneLocked()
        return entries.size
    }

    @Synchronized
    fun clear() {
        entries.clear()
        storage.write("")
    }

    private fun key(origin: ByteArray, messageId: ByteArray): String {
        return origin.toHex() + "|" + messageId.toHex()
    }

    private fun pruneLocked(): Boolean {
        // The strict comparison below keeps an entry seen exactly at the cutoff; with a 7-day TTL,
        // one seen 7 days plus 1 ms ago is removed.
        val cutoff = clock() - ttlMs
        val previous = LinkedHashMap(entries)
        val sizeBefore = entries.size
        entries.entries.removeAll { it.value.seenAtMs < cutoff }
        // No expiry means no write.
        if (entries.size == sizeBefore) return true
        return try {
            persist()
            true
        } catch (_: RuntimeException) {
            entries.clear()
            entries.putAll(previous)
            false
        }
    }

    private fun load() {
        val raw = storage.read()
        if (raw.isBlank()) return
        raw.lineSequence().forEach { line ->
            val parts = line.split('|')
            // Rows lacking four fields or the v1 tag are skipped.
            if (parts.size != 4 || parts[0] != "v1") return@forEach
            try {
                val origin = parts[1].hexToBytes()
                val message = parts[2].hexToBytes()
                val seenAt = parts[3].toLong()
                if (origin.size == 8 && message.size == 8) {
                    entries[key(origin, message)] = Entry(origin, message, seenAt)
                }
            } catch (_: Exception) {
                // Rows that fail to parse are skipped.
            }
        }
    }

    private fun persist() {
        storage.write(
            entries.values.joinToString("\n") { entry ->
                "v1|${entry.origin.toHex()}|${entry.messageId.toHex()}|${entry.seenAtMs}"
            }
        )
    }

    companion object {
        /**
         * Seven days: 7*24*60*60000 = 604800000 ms.
         */
        const val TTL_MS = 7L * 24L * 60L * 60_000L
        const val MAX_ENTRIES = 2000
    }
}
