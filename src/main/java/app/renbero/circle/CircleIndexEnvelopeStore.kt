/*
 * Keeps a bounded set of envelopes in memory, each keyed by the lowercase SHA-256 hex of its codec
 * encoding, and mirrors them to one blob in a versioned line format. Construction loads the blob,
 * and any read or parse failure leaves memory empty and marks the store unhealthy. Once unhealthy,
 * commit refuses every write until panicWipe succeeds. commit builds a new map, persists it, and
 * swaps it in only after the write succeeds, so memory never holds an envelope the blob lacks.
 * Public methods synchronize on the instance.
 */
package app.renbero.circle

import app.renbero.shared.circle.CircleId
import app.renbero.shared.circle.CircleIndexEnvelope
import app.renbero.shared.circle.CircleIndexEnvelopeCodec
import app.renbero.store.MutableBlobStore
import java.security.MessageDigest
import java.util.Base64

/**
 * CX envelope store keyed by the SHA-256 of each canonical encoding. Records are opaque to this
 * layer, while the framing is bounded and rejects duplicate or trailing data.
 */
class CircleIndexEnvelopeStore(
    private val storage: MutableBlobStore,
    private val maximumEnvelopes: Int = MAXIMUM_ENVELOPES,
) {

    init {
        require(maximumEnvelopes > 0)
    }

    private var envelopes: LinkedHashMap<String, CircleIndexEnvelope> = linkedMapOf()
    private var storeHealth: CircleIndexEnvelopeStoreHealth = CircleIndexEnvelopeStoreHealth.HEALTHY

    /**
     * This sits after the field initializers because Kotlin runs initializers in declaration
     * order; calling load earlier would let the defaults on the two fields above overwrite what it
     * loaded.
     */
    init {
        load()
    }

    @Synchronized
    fun health(): CircleIndexEnvelopeStoreHealth = storeHealth

    @Synchronized
    fun snapshot(circleId: CircleId? = null): List<CircleIndexEnvelope> = envelopes.values
        .filter { envelope -> circleId == null || envelope.circleId == circleId }
        .mapNotNull(::copyEnvelope)

    @Synchronized
    fun commit(envelope: CircleIndexEnvelope): Boolean {
        // An unhealthy store rejects all commits, whatever the envelope.
        if (storeHealth != CircleIndexEnvelopeStoreHealth.HEALTHY) return false
        val encoded = try {
            CircleIndexEnvelopeCodec.encode(envelope)
        } catch (e: IllegalArgumentException) {
            return false
        }
        val contentId = sha256Hex(encoded)
        // The duplicate check comes before the capacity check, so with 512 envelopes stored,
        // re-committing one already present still returns true without writing.
        if (envelopes.containsKey(contentId)) return true
        if (envelopes.size >= maximumEnvelopes) return false
        // The stored value is the decoding of the canonical bytes, matching what load would
        // rebuild from the blob.
        val stored = CircleIndexEnvelopeCodec.decode(encoded) ?: return false
        val next = LinkedHashMap(envelopes)
        next[contentId] = stored
        if (!persist(next)) return false
        envelopes = next
        return true
    }

    @Synchronized
    fun panicWipe(): Boolean = try {
        storage.write("")
        envelopes.clear()
        // Memory and health change only after the write succeeds; a throwing write leaves both
        // untouched. Blank content reloads as an empty, healthy store.
        storeHealth = CircleIndexEnvelopeStoreHealth.HEALTHY
        true
    } catch (e: Exception) {
        false
    }

    private fun load() {
        val raw = try {
            storage.read()
        } catch (e: Exception) {
            storeHealth = CircleIndexEnvelopeStoreHealth.CORRUPT_OR_UNAVAILABLE
            return
        }
        if (raw.isBlank()) return
        try {
            val lines = raw.split('\n')
            require(lines.firstOrNull() == FORMAT)
            // The blob must end with a newline. For example, FORMAT\nCX|abc\n splits into FORMAT,
            // CX|abc and an empty last element, which is dropped below.
            require(lines.lastOrNull() == "")
            val loaded = linkedMapOf<String, CircleIndexEnvelope>()
            lines.drop(1).dropLast(1).forEach { line ->
                val fields = line.split(STORAGE_FIELD)
                require(fields.size == 2 && fields[0] == ENVELOPE_RECORD)
                val encoded = Base64.getUrlDecoder().decode(fields[1])
                val envelope = checkNotNull(CircleIndexEnvelopeCodec.decode(encoded)) { "invalid CX envelope" }
                // Non-canonical encodings are rejected, so each key is the hash of the same bytes
                // commit would produce.
                require(encoded.contentEquals(CircleIndexEnvelopeCodec.encode(envelope)))
                require(loaded.size < maximumEnvelopes)
                // A repeated record counts as corruption, not as a merge.
                require(loaded.put(sha256Hex(encoded), envelope) == null)
            }
            envelopes = loaded
        } catch (e: Exception) {
            envelopes.clear()
            storeHealth = CircleIndexEnvelopeStoreHealth.CORRUPT_OR_UNAVAILABLE
        }
    }

    private fun persist(next: Map<String, CircleIndexEnvelope>): Boolean = try {
        val lines = mutableListOf(FORMAT)
        // Records are written in content-ID order rather than insertion order, so after a reload
        // the map iterates in hash order.
        next.toSortedMap().values.forEach { envelope ->
            lines += "$ENVELOPE_RECORD$STORAGE_FIELD${Base64.getUrlEncoder().withoutPadding().encodeToString(CircleIndexEnvelopeCodec.encode(envelope))}"
        }
        storage.write(lines.joinToString("\n", postfix = "\n"))
        true
    } catch (e: Exception) {
        false
    }

    /**
     * Returns null if the re-decode fails, and snapshot drops such entries.
     */
    private fun copyEnvelope(value: CircleIndexEnvelope): CircleIndexEnvelope? = CircleIndexEnvelopeCodec.decode(CircleIndexEnvelopeCodec.encode(value))

    private fun sha256Hex(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes)
        .joinToString("") { byte -> "%02x".format(byte) }

    companion object {
        const val MAXIMUM_ENVELOPES = 512
        private const val FORMAT = "circle-index-envelope-v1"
        private const val ENVELOPE_RECORD = "CX"
        private const val STORAGE_FIELD = "|"
    }
}
