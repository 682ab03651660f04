/*
 * Keeps authenticated circle content envelopes in memory, keyed by circle and content id, and
 * mirrors them to a blob store as text. Every envelope must pass the injected open function, both
 * on commit and on load, and the opened content is kept beside it. A commit writes the whole
 * candidate set first and only then replaces the in-memory map, so a failed write leaves memory
 * unchanged. A failed load marks the store corrupt, which blocks commits until panicWipe succeeds.
 */
package app.renbero.circle

import app.renbero.shared.circle.CircleContent
import app.renbero.shared.circle.CircleContentCodec
import app.renbero.shared.circle.CircleContentEnvelope
import app.renbero.shared.circle.CircleContentEnvelopeCodec
import app.renbero.shared.circle.CircleContentId
import app.renbero.shared.circle.CircleId
import app.renbero.store.MutableBlobStore

import java.util.Arrays
import java.util.Base64

class CircleContentEnvelopeStore(
    private val storage: MutableBlobStore,
    private val open: (CircleContentEnvelope) -> CircleContent?,
    private val maximumEnvelopes: Int = MAXIMUM_ENVELOPES,
) {
    private var records: Map<String, Record> = emptyMap()
    private var storeHealth = CircleContentEnvelopeStoreHealth.HEALTHY
    init {
        require(maximumEnvelopes > 0)
        load()
    }

    @Synchronized
    fun health(): CircleContentEnvelopeStoreHealth = storeHealth

    /**
     * Results are sorted by creation time, then by content id hex, and each item is re-decoded
     * from its encoding; any item that does not decode is left out.
     */
    @Synchronized
    fun snapshot(circleId: CircleId? = null): List<CircleContent> = records.values.asSequence()
        .map { it.content }
        .filter { circleId == null || it.circleId == circleId }
        .sortedWith(compareBy(CircleContent::createdAtMs).thenBy { it.contentId.copyBytes().toHex() })
        .mapNotNull { CircleContentCodec.decode(CircleContentCodec.encode(it)) }
        .toList()

    @Synchronized
    fun envelope(circleId: CircleId, contentId: CircleContentId): CircleContentEnvelope? =
        records[circleId.copyBytes().toHex() + ":" + contentId.copyBytes().toHex()]?.let {
            CircleContentEnvelopeCodec.decode(CircleContentEnvelopeCodec.encode(it.envelope))
        }

    @Synchronized
    fun commit(envelope: CircleContentEnvelope): Boolean {
        if (storeHealth != CircleContentEnvelopeStoreHealth.HEALTHY) return false
        val encoded = try { CircleContentEnvelopeCodec.encode(envelope) } catch (exception: Exception) { return false }
        val content = open(envelope) ?: return false
        val key = contentKey(content)
        // An existing key makes the call idempotent: it returns true only for a byte-identical
        // envelope, false for a different one, and writes nothing. This check comes before the
        // limit, so a resend still succeeds when the store is full.
        records[key]?.let { return Arrays.equals(CircleContentEnvelopeCodec.encode(it.envelope), encoded) }
        // With the default limit of 512, a new key that arrives when 512 records are stored is
        // refused.
        if (records.size >= maximumEnvelopes) return false
        val stored = CircleContentEnvelopeCodec.decode(encoded) ?: return false
        val copy = CircleContentCodec.decode(CircleContentCodec.encode(content)) ?: return false
        val candidate = records.toMutableMap().apply { put(key, Record(stored, copy)) }
        if (!persist(candidate)) return false
        records = candidate
        return true
    }

    @Synchronized
    fun panicWipe(): Boolean = try {
        // An empty blob reads back as an empty, healthy store, because load skips blank text.
        storage.write("")
        records = emptyMap()
        storeHealth = CircleContentEnvelopeStoreHealth.HEALTHY
        true
    } catch (exception: Exception) {
        false
    }

    private fun load() {
        val encoded = try { storage.read() } catch (exception: Exception) {
            storeHealth = CircleContentEnvelopeStoreHealth.CORRUPT_OR_UNAVAILABLE
            return
        }
        if (encoded.isBlank()) return
        try {
            val lines = encoded.split(*charArrayOf('\n'))
            // The text must start with the format header and end in a newline, which leaves an
            // empty last element after the split.
            require(lines.firstOrNull() == FORMAT && lines.lastOrNull() == "")
            val loaded = mutableMapOf<String, Record>()
            lines.drop(1).dropLast(1).forEach { line ->
                val fields = line.split(*charArrayOf('|'))
                // Any bad line fails the whole load, including a record beyond maximumEnvelopes.
                require(fields.size == 2 && fields[0] == ENVELOPE_RECORD && loaded.size < maximumEnvelopes)
                val envelope = checkNotNull(CircleContentEnvelopeCodec.decode(Base64.getUrlDecoder().decode(fields[1]))) {
                    "invalid CY envelope"
                }
                val content = checkNotNull(open(envelope)) { "unauthorized CY envelope" }
                // A second record with the same circle and content key also fails the load.
                require(loaded.put(contentKey(content), Record(envelope, content)) == null)
            }
            records = loaded
        } catch (exception: Exception) {
            records = emptyMap()
            storeHealth = CircleContentEnvelopeStoreHealth.CORRUPT_OR_UNAVAILABLE
        }
    }

    // Stored as the format header, one Base64url record per envelope ordered by key, each line newline-terminated.
    private fun persist(next: Map<String, Record>): Boolean = try {
        val lines = mutableListOf(FORMAT)
        // Sorting by key makes the written text independent of map order.
        next.toSortedMap().values.forEach {
            val bytes = CircleContentEnvelopeCodec.encode(it.envelope)
            lines += ENVELOPE_RECORD + "|" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        }
        storage.write(lines.joinToString(separator = "\n", postfix = "\n"))
        true
    } catch (exception: Exception) {
        false
    }

    private data class Record(val envelope: CircleContentEnvelope, val content: CircleContent)

    companion object {
        private const val FORMAT = "circle-content-envelope-v1"
        private const val ENVELOPE_RECORD = "CY"
        const val MAXIMUM_ENVELOPES = 512
    }

    private fun ByteArray.toHex(): String = joinToString(separator = "") { "%02x".format(it) }

    private fun contentKey(content: CircleContent): String =
        content.circleId.copyBytes().toHex() + ":" + content.contentId.copyBytes().toHex()
}
