/*
 * Keeps a bounded, persisted set of pending circle control messages. A message is accepted only
 * when the transport codec re-encodes it to the identical bytes, and it is identified by the
 * lowercase hex SHA-256 of those bytes. Every change builds a new map, writes the whole set to the
 * blob store, and replaces the in-memory map only after the write succeeds. A failed or malformed
 * load marks the store unhealthy, which blocks enqueue and removal until panicWipe resets it.
 */
package app.renbero.circle

import app.renbero.shared.circle.CircleTransportCodec
import app.renbero.store.MutableBlobStore
import java.security.MessageDigest
import java.util.Base64

/**
 * Durable inbox for circle controls.
 *
 * Records store only the canonical `CT`, keyed by its SHA-256 digest. The store has a fixed record
 * capacity and reports itself full instead of evicting old records.
 */
class CircleControlInboxStore(
    private val storage: MutableBlobStore,
    private val maximumRecords: Int = MAXIMUM_RECORDS,
) {
    init {
        // A capacity of zero or less is rejected at construction.
        require(maximumRecords > 0)
    }

    private var records = mutableMapOf<String, PendingCircleControl>()
    private var storeHealth = CircleControlInboxHealth.HEALTHY

    /**
     * Init blocks and property initializers run in declaration order, so load must stay after
     * records and storeHealth are initialized; otherwise their initializers would overwrite what
     * load set.
     */
    init {
        load()
    }

    @Synchronized
    fun health(): CircleControlInboxHealth = storeHealth

    /**
     * Ordered by receipt time with id as the tie-breaker, and each byte array is copied so callers
     * cannot alter stored messages.
     */
    @Synchronized
    fun snapshot(): List<PendingCircleControl> =
        records.values
            .sortedWith(compareBy(PendingCircleControl::receivedAtMs, PendingCircleControl::id))
            .map { it.copy(encodedMessage = it.encodedMessage.copyOf()) }

    @Synchronized
    fun enqueue(
        peerHex: String,
        receivedAtMs: Long,
        encodedMessage: ByteArray,
    ): CircleControlEnqueueResult {
        // An unhealthy store, a peer that is not exactly 16 lowercase hex characters, or a
        // negative timestamp all report STORAGE_UNAVAILABLE.
        if (storeHealth != CircleControlInboxHealth.HEALTHY || !PEER.matches(peerHex) || receivedAtMs < 0) {
            return CircleControlEnqueueResult.STORAGE_UNAVAILABLE
        }
        // Bytes that fail to decode, or that re-encode differently, are refused with the same
        // result.
        val canonical = canonical(encodedMessage)
            ?: return CircleControlEnqueueResult.STORAGE_UNAVAILABLE
        val id = sha256Hex(canonical)
        // The duplicate check comes before the capacity check, so resending a stored message into
        // a full inbox reports DUPLICATE, not FULL.
        if (records.containsKey(id)) return CircleControlEnqueueResult.DUPLICATE
        if (records.size >= maximumRecords) return CircleControlEnqueueResult.FULL
        // Working on a copy leaves records unchanged if the write below fails.
        val updated = records.toMutableMap()
        updated[id] = PendingCircleControl(id, peerHex, receivedAtMs, canonical)
        if (!persist(updated)) return CircleControlEnqueueResult.STORAGE_UNAVAILABLE
        records = updated
        return CircleControlEnqueueResult.STORED
    }

    @Synchronized
    fun remove(id: String): Boolean = removeAll(setOf(id))

    @Synchronized
    fun removeAll(ids: Set<String>): Boolean {
        if (storeHealth != CircleControlInboxHealth.HEALTHY) return false
        // If no given id is present, the call succeeds without writing to storage.
        if (ids.none(records::containsKey)) return true
        val updated = records.toMutableMap().apply { ids.forEach { remove(it) } }
        if (!persist(updated)) return false
        records = updated
        return true
    }

    @Synchronized
    fun panicWipe(): Boolean = try {
        // If this write throws, records and health stay as they were and false is returned.
        storage.write("")
        // Zeroes the stored byte arrays before dropping them; arrays already handed out by
        // snapshot are separate copies.
        records.values.forEach { it.encodedMessage.fill(0) }
        records.clear()
        // This is the only path out of CORRUPT_OR_UNAVAILABLE.
        storeHealth = CircleControlInboxHealth.HEALTHY
        true
    } catch (_: Exception) {
        false
    }

    private fun load() {
        val serialized = try {
            storage.read()
        } catch (_: Exception) {
            storeHealth = CircleControlInboxHealth.CORRUPT_OR_UNAVAILABLE
            return
        }
        // Blank content means an empty inbox, not corruption.
        if (serialized.isBlank()) return
        try {
            val lines = serialized.split('\n')
            // Persisted text ends with a newline, so splitting yields an empty last element; two
            // records give four elements: the format line, two records, then the empty tail.
            require(lines.first() == FORMAT && lines.last() == "")
            val loaded = linkedMapOf<String, PendingCircleControl>()
            lines.drop(1).dropLast(1).forEach { line ->
                val fields = line.split('|')
                require(fields.size == 5 && fields[0] == RECORD && PEER.matches(fields[3]))
                val receivedAtMs = fields[2].toLong()
                require(receivedAtMs >= 0)
                val raw = Base64.getUrlDecoder().decode(fields[4])
                val canonical = canonical(raw) ?: error("invalid CT")
                val id = sha256Hex(canonical)
                // The stored id must equal the recomputed hash, and more than maximumRecords
                // entries make the whole file corrupt.
                require(fields[1] == id && loaded.size < maximumRecords)
                // A repeated id fails the load rather than overwriting the earlier entry.
                require(loaded.put(id, PendingCircleControl(id, fields[3], receivedAtMs, canonical)) == null)
            }
            records = loaded
        } catch (_: Exception) {
            records.clear()
            storeHealth = CircleControlInboxHealth.CORRUPT_OR_UNAVAILABLE
        }
    }

    /**
     * Rewrites the full set in snapshot order, using unpadded URL-safe Base64, which the decoder
     * in load accepts.
     */
    private fun persist(values: Map<String, PendingCircleControl>): Boolean = try {
        storage.write(
            buildList {
                add(FORMAT)
                values.values
                    .sortedWith(compareBy(PendingCircleControl::receivedAtMs, PendingCircleControl::id))
                    .forEach {
                        add(
                            "$RECORD|${it.id}|${it.receivedAtMs}|${it.peerHex}|" +
                                Base64.getUrlEncoder().withoutPadding().encodeToString(it.encodedMessage),
                        )
                    }
            }.joinToString("\n", postfix = "\n"),
        )
        true
    } catch (_: Exception) {
        false
    }

    /**
     * Returns raw only if decoding and re-encoding reproduce it byte for byte, otherwise null.
     */
    private fun canonical(raw: ByteArray): ByteArray? =
        CircleTransportCodec.decode(raw)?.let(CircleTransportCodec::encode)?.takeIf { it.contentEquals(raw) }

    /**
     * Yields 64 lowercase hex characters, two per digest byte.
     */
    private fun sha256Hex(raw: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(raw).joinToString("") { "%02x".format(it) }

    companion object {
        private const val FORMAT = "circle-control-inbox-v1"
        private const val RECORD = ""
        private val PEER = Regex("[0-9a-f]{16}")
        const val MAXIMUM_RECORDS = 256
    }
}
