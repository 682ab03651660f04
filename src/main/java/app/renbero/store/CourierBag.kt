/*
 * Keeps a bounded, time-limited set of sealed carriers for peers in memory. The set is mirrored to
 * a blob store as one text line per entry, and the whole text is rewritten on each change.
 * Construction reads the text back, returns interrupted reservations to Stored and drops expired
 * entries. Resending takes two steps: reserveRespray marks a Stored entry that has copies left as
 * ResprayReserved, then commitRespray zeroes its copies or rollbackRespray restores it. All three
 * undo the in-memory change if the write throws.
 */
package app.renbero.store

import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import app.renbero.shared.core.QueueClass

/**
 * Локальный courier-bag для sealed-носителей.
 *
 * Дедупит по message_id, хранит не больше maxEntries записей,
 * удаляет записи старше ttlMs.
 */
class CourierBag(
    private val storage: MutableBlobStore,
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val ttlMs: Long = TTL_MS,
    private val maxEntries: Int = MAX_ENTRIES,
) {
    companion object {
        const val MAX_ENTRIES = 64
        const val TTL_MS = 24L * 60 * 60 * 1000
        const val ORIGIN_COPIES_LEFT = 2
        const val SPRAY_FANOUT = 3
    }

    // Kept in insertion order and written to storage in that order; it is touched only from
    // synchronized methods or the constructor.
    private val entries = mutableListOf<CourierBagEntry>()

    // Reservations left by a stopped process are reset before pruning, so the surviving entries
    // can be reserved again; each step writes only if it changed something.
    init {
        load()
        recoverInterruptedResprays()
        pruneExpired()
    }

    @Synchronized
    fun size(): Int = entries.size

    @Synchronized
    fun forDest(destPeerId: ByteArray): List<CourierBagEntry> =
        entries.filter { it.destPeerId.contentEquals(destPeerId) }

    @Synchronized
    fun snapshot(): List<CourierBagEntry> = entries.toList()

    @Synchronized
    fun offer(
        messageId: ByteArray,
        destPeerId: ByteArray,
        sealedPayload: ByteArray,
        copiesLeft: Int,
        queueClass: QueueClass = QueueClass.MEDIA_PREVIEW
    ): CourierOfferResult {
        // Wrong id lengths throw IllegalArgumentException, while an empty payload is reported as
        // Rejected.
        require(messageId.size == 8)
        require(destPeerId.size == 8)
        if (sealedPayload.isEmpty()) return CourierOfferResult.Rejected
        // Pruning first lets expired entries free room and lets their ids be offered again: a full
        // bag of 64 with one expired entry drops to 63 and accepts the new one.
        pruneExpired()
        if (entries.any { it.messageId.contentEquals(messageId) }) return CourierOfferResult.Duplicate
        if (entries.size >= maxEntries) return CourierOfferResult.Full
        // The arrays are copied so that later changes by the caller do not reach the bag;
        // copiesLeft is clamped, so 300 becomes 255 and -1 becomes 0.
        val entry = CourierBagEntry(
            messageId = messageId.copyOf(),
            destPeerId = destPeerId.copyOf(),
            sealedPayload = sealedPayload.copyOf(),
            createdMs = clock(),
            copiesLeft = copiesLeft.coerceIn(0, 255),
            queueClass = queueClass,
        )
        entries += entry
        persist()
        return CourierOfferResult.Ok(entry)
    }

    @Synchronized
    fun remove(messageId: ByteArray): Boolean {
        val removed = entries.removeAll { it.messageId.contentEquals(messageId) }
        if (removed) persist()
        return removed
    }

    @Synchronized
    fun removeForDestination(messageId: ByteArray, destPeerId: ByteArray): Boolean {
        // An entry whose id matches but whose destination differs is kept.
        val removed = entries.removeAll {
            it.messageId.contentEquals(messageId) && it.destPeerId.contentEquals(destPeerId)
        }
        if (removed) persist()
        return removed
    }

    @Synchronized
    fun updateCopiesLeft(messageId: ByteArray, copiesLeft: Int): Boolean {
        // Only the first match changes; its state and creation time are kept, and the value is
        // clamped as in offer.
        val idx = entries.indexOfFirst { it.messageId.contentEquals(messageId) }
        if (idx < 0) return false
        entries[idx] = entries[idx].copy(copiesLeft = copiesLeft.coerceIn(0, 255))
        persist()
        return true
    }

    @Synchronized
    fun reserveRespray(messageId: ByteArray): CourierBagEntry? {
        val idx = entries.indexOfFirst { it.messageId.contentEquals(messageId) }
        if (idx < 0) return null
        val current = entries[idx]
        // Entries awaiting ACK, entries already reserved and entries with no copies left cannot be
        // reserved.
        if (current.state != CourierBagState.Stored || current.copiesLeft <= 0) return null
        val reserved = current.copy(state = CourierBagState.ResprayReserved)
        entries[idx] = reserved
        // If the write throws, the old entry goes back into the list so that memory matches the
        // store, and the caller gets null, as for a refusal.
        return try {
            persist()
            reserved
        } catch (error: RuntimeException) {
            entries[idx] = current
            null
        }
    }

    @Synchronized
    fun commitRespray(messageId: ByteArray): Boolean {
        val idx = entries.indexOfFirst { it.messageId.contentEquals(messageId) }
        if (idx < 0 || entries[idx].state != CourierBagState.ResprayReserved) return false
        val previous = entries[idx]
        // Zero copies keeps the entry in the bag but makes later reserveRespray calls refuse it.
        entries[idx] = previous.copy(copiesLeft = 0, state = CourierBagState.Stored)
        return try {
            persist()
            true
        } catch (error: RuntimeException) {
            entries[idx] = previous
            false
        }
    }

    @Synchronized
    fun rollbackRespray(messageId: ByteArray): Boolean {
        val idx = entries.indexOfFirst { it.messageId.contentEquals(messageId) }
        if (idx < 0 || entries[idx].state != CourierBagState.ResprayReserved) return false
        val previous = entries[idx]
        // copiesLeft is left as it was, so the entry can be reserved again.
        entries[idx] = previous.copy(state = CourierBagState.Stored)
        return try {
            persist()
            true
        } catch (error: RuntimeException) {
            entries[idx] = previous
            false
        }
    }

    @Synchronized
    fun markAwaitingAck(messageId: ByteArray): Boolean {
        val idx = entries.indexOfFirst { it.messageId.contentEquals(messageId) }
        if (idx < 0) return false
        // Repeat calls succeed without writing.
        if (entries[idx].state == CourierBagState.AwaitingAck) return true
        entries[idx] = entries[idx].copy(state = CourierBagState.AwaitingAck)
        persist()
        return true
    }

    @Synchronized
    fun clear() {
        entries.clear()
        persist()
    }

    @Synchronized
    fun pruneExpired() {
        // Entries created strictly before the cutoff expire. At clock 100,000,000 with the default
        // day-long ttl, the cutoff is 13,600,000, so an entry made at 13,599,999 goes and one made
        // at 13,600,000 stays.
        val cutoff = clock() - ttlMs
        val beforeSize = entries.size
        entries.removeAll { it.createdMs < cutoff }
        if (entries.size != beforeSize) persist()
    }

    private fun persist() {
        // Each entry becomes a v3 line of eight pipe-separated fields, with ids and payload in
        // hex; an empty list writes an empty text, which load skips as blank.
        val text = entries.joinToString(separator = "\n") { entry ->
            "v3|${entry.messageId.toHex()}|${entry.destPeerId.toHex()}|${entry.createdMs}|${entry.copiesLeft}|${entry.state.name}|${entry.queueClass.name}|${entry.sealedPayload.toHex()}"
        }
        storage.write(text)
    }

    private fun load() {
        val text = storage.read()
        if (text.isBlank()) return
        text.lineSequence().forEach { line ->
            if (line.isBlank()) return@forEach
            val parts = line.split('|')
            // Older formats: v1 lines have no state or queue class and load as Stored, and v2
            // lines have a state but no class. Both take MEDIA_PREVIEW, and in both the payload
            // sits in the last field.
            val isLegacy = parts.size == 6 && parts[0] == "v1"
            val isQueued = parts.size == 7 && parts[0] == "v2"
            val isTyped = parts.size == 8 && parts[0] == "v3"
            if (!isLegacy && !isQueued && !isTyped) return@forEach
            try {
                val message = parts[1].hexToBytes()
                val dest = parts[2].hexToBytes()
                val created = parts[3].toLong()
                val copies = parts[4].toInt()
                val state = if (isLegacy) CourierBagState.Stored else CourierBagState.valueOf(parts[5])
                val queueClass = if (isTyped) QueueClass.valueOf(parts[6]) else QueueClass.MEDIA_PREVIEW
                val payload = parts[if (isTyped) 7 else if (isQueued) 6 else 5].hexToBytes()
                // Lines whose ids are not eight bytes long, or whose payload is empty, are dropped
                // like unparseable ones; copiesLeft is taken as stored, without clamping.
                if (message.size != 8 || dest.size != 8 || payload.isEmpty()) return@forEach
                entries += CourierBagEntry(
                    messageId = message,
                    destPeerId = dest,
                    sealedPayload = payload,
                    createdMs = created,
                    copiesLeft = copies,
                    state = state,
                    queueClass = queueClass,
                )
            } catch (_: Exception) {
                // Bad line is ignored (fail-soft local storage).
            }
        }
    }
    private fun recoverInterruptedResprays() {
        var changed = false
        entries.replaceAll { entry ->
            if (entry.state == CourierBagState.ResprayReserved) {
                changed = true
                entry.copy(state = CourierBagState.Stored)
            } else entry
        }
        if (changed) persist()
    }

}
