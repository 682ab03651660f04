/*
 * Keeps a small per-peer queue of sealed payloads awaiting delivery, with retry times and a
 * time-to-live. Entries live in memory, and every change rewrites the whole list to the blob store
 * as one text line per entry. Construction loads the stored blob and then drops entries older than
 * ttlMs. Callers enqueue a payload, call recordAttempt after each send to push nextAttemptMs back,
 * and remove the entry to drop it. Every public method locks the instance.
 */
package app.renbero.store

import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import app.renbero.shared.core.QueueClass

/**
 * Adds without wrapping past Long.MAX_VALUE: base MAX_VALUE - 5 with delta 10 gives MAX_VALUE. A
 * negative delta is added as is.
 */
internal fun saturatingAdd(base: Long, delta: Long): Long =
    if (delta > 0 && base > Long.MAX_VALUE - delta) {
        Long.MAX_VALUE
    } else {
        base + delta
    }

/**
 * Small durable outbox + retry schedule for sealed frame delivery.
 * Not a general message history.
 *
 * **Side-effecting:** [enqueue], [remove], [recordAttempt], [removeForPeer], and [pruneExpired]
 * mutate the in-memory entries list and write through to [storage] on every state change.
 * Calls are **synchronized** on the instance.
 */
class SealedOutbox(
    private val storage: MutableBlobStore,
    private val clock: () -> Long = System::currentTimeMillis,
    private val ttlMs: Long = TTL_MS,
    private val maxPerPeer: Int = MAX_PER_PEER,
    private val maxAttempts: Int = MAX_ATTEMPTS,
) {
    private val entries = mutableListOf<OutboxEntry>()

    init {
        load()
        pruneExpired()
    }

    @Synchronized
    fun size(): Int = entries.size

    @Synchronized
    fun snapshot(): List<OutboxEntry> = entries.toList()

    @Synchronized
    fun forPeer(peerId: ByteArray): List<OutboxEntry> =
        entries.filter { it.peerId.contentEquals(peerId) }

    /**
     * Appends a delivery entry for [peerId]. Mutates process state in [entries] and persists
     * the full blob via [storage]. Not a pure validation helper.
     */
    @Synchronized
    fun enqueue(
        messageId: ByteArray,
        peerId: ByteArray,
        sealedPayload: ByteArray,
        queueClass: QueueClass = QueueClass.TEXT,
    ): OutboxEnqueueResult {
        require(messageId.size == 8)
        // Pruning first stops expired entries from counting as duplicates or toward the per-peer
        // limit.
        pruneExpired()
        if (entries.any { it.messageId.contentEquals(messageId) }) {
            return OutboxEnqueueResult.Duplicate
        }
        if (entries.count { it.peerId.contentEquals(peerId) } >= maxPerPeer) {
            return OutboxEnqueueResult.PeerFull
        }

        val now = clock()
        // The arrays are copied, so later changes to the caller's buffers cannot alter stored
        // entries. The first try falls due RETRY_BASE_MS after enqueue.
        val entry = OutboxEntry(
            messageId = messageId.copyOf(),
            peerId = peerId.copyOf(),
            sealedPayload = sealedPayload.copyOf(),
            createdMs = now,
            attempts = 0,
            nextAttemptMs = saturatingAdd(now, RETRY_BASE_MS),
            queueClass = queueClass,
        )
        entries.add(entry)
        persist()
        return OutboxEnqueueResult.Ok(entry)
    }

    /**
     * Bumps [OutboxEntry.attempts] and reschedules via truncated exponential backoff, then
     * persists. Side-effecting mutator (same storage behavior as [enqueue]).
     */
    @Synchronized
    fun recordAttempt(messageId: ByteArray): Boolean {
        val idx = entries.indexOfFirst { it.messageId.contentEquals(messageId) }
        if (idx < 0) return false

        val entry = entries[idx]
        // attempts stops at maxAttempts, but the entry is kept. The exponent has its own cap.
        // Attempts 1 gives 10 000 shl 1 = 20 000 ms. Attempts 6 gives 640 000 ms, which is clamped
        // to RETRY_MAX_MS = 600 000.
        val attempts = (entry.attempts + 1).coerceAtMost(maxAttempts)
        val backoff = (RETRY_BASE_MS shl attempts.coerceAtMost(RETRY_MAX_EXPONENT))
            .coerceAtMost(RETRY_MAX_MS)
        entries[idx] = entry.copy(
            attempts = attempts,
            nextAttemptMs = saturatingAdd(clock(), backoff),
        )
        persist()
        return true
    }

    /** Removes by [messageId] only; use [removeForPeer] to scope to one recipient. */
    @Synchronized
    fun remove(messageId: ByteArray): Boolean {
        val before = entries.size
        // Drops every entry with this messageId whatever its peer. load does not reject repeated
        // ids, so more than one row can go.
        entries.removeAll { it.messageId.contentEquals(messageId) }
        if (entries.size != before) persist()
        return entries.size != before
    }

    /** Drops the outbox row for [messageId] and [peerId] only. */
    @Synchronized
    fun removeForPeer(messageId: ByteArray, peerId: ByteArray): Boolean {
        val before = entries.size
        entries.removeAll { it.messageId.contentEquals(messageId) && it.peerId.contentEquals(peerId) }
        if (entries.size != before) persist()
        return entries.size != before
    }

    @Synchronized
    fun pruneExpired(): Int {
        // Entries created strictly before now minus ttlMs are dropped. With a one-day TTL and now
        // = 100 000 000, an entry created at 13 599 999 goes and one created at 13 600 000 stays.
        val cutoff = clock() - ttlMs
        val before = entries.size
        entries.removeAll { it.createdMs < cutoff }
        if (entries.size != before) persist()
        return before - entries.size
    }

    @Synchronized
    fun clear() {
        entries.clear()
        // Writes directly instead of through persist. load reads a blank blob as an empty outbox.
        storage.write("")
    }

    @Synchronized
    fun storageBlob(): String = storage.read()

    /**
     * Accepts '|'-separated lines: v1 with 6 fields, v2 with 7 and v3 with 8. Field 1 is the
     * message id, field 2 the peer id, field 3 createdMs and field 4 attempts, and the payload is
     * always last. Lines of any other shape, and lines that throw while parsing, are skipped.
     */
    private fun load() {
        entries.clear()
        val blob = storage.read()
        if (blob.isBlank()) return
        blob.lineSequence().forEach { line ->
            if (line.isBlank()) return@forEach
            val parts = line.split('|')
            val isV1 = parts.size == 6 && parts[0] == "v1"
            val isV2 = parts.size == 7 && parts[0] == "v2"
            val isV3 = parts.size == 8 && parts[0] == "v3"
            if (!isV1 && !isV2 && !isV3) return@forEach
            try {
                val createdMs = parts[3].toLong()
                entries.add(
                    OutboxEntry(
                        messageId = hexToBytes(parts[1]),
                        peerId = hexToBytes(parts[2]),
                        sealedPayload = hexToBytes(
                            when {
                                isV3 -> parts[7]
                                isV2 -> parts[6]
                                else -> parts[5]
                            },
                        ),
                        createdMs = createdMs,
                        attempts = parts[4].toInt(),
                        nextAttemptMs = when {
                            // Only v3 stores the retry time. v1 and v2 lines fall due
                            // RETRY_BASE_MS after creation.
                            isV3 -> parts[5].toLong()
                            else -> saturatingAdd(createdMs, RETRY_BASE_MS)
                        },
                        queueClass = when {
                            // v3 keeps the queue class in field 6 and v2 in field 5. v1 lines
                            // default to TEXT.
                            isV3 -> QueueClass.valueOf(parts[6])
                            isV2 -> QueueClass.valueOf(parts[5])
                            else -> QueueClass.TEXT
                        },
                    ),
                )
            } catch (e: Exception) {
                // skip corrupt line
            }
        }
    }

    /**
     * Always writes the v3 layout, so older lines become v3 on the first change after loading. Hex
     * fields cannot contain the '|' separator.
     */
    private fun persist() {
        val sb = StringBuilder()
        entries.forEach { e ->
            sb.append("v3|")
                .append(e.messageId.toHex()).append('|')
                .append(e.peerId.toHex()).append('|')
                .append(e.createdMs).append('|')
                .append(e.attempts).append('|')
                .append(e.nextAttemptMs).append('|')
                .append(e.queueClass.name).append('|')
                .append(e.sealedPayload.toHex())
                .append('\n')
        }
        storage.write(sb.toString())
    }

    companion object {
        const val TTL_MS = 86_400_000L
        const val MAX_PER_PEER = 100
        const val MAX_ATTEMPTS = 8
        const val RETRY_BASE_MS = 10_000L
        const val RETRY_MAX_MS = 10 * 60_000L
        private const val RETRY_MAX_EXPONENT = 6
    }
}
