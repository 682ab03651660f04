/*
 * Persists a set of signed sync-index envelopes as one text blob: the constructor reads and
 * strictly checks the stored blob, and saveEnvelopes writes it back. Parsing is all-or-nothing:
 * any malformed, non-canonical, duplicate or excess record leaves the map empty and marks health
 * as CORRUPT_OR_UNAVAILABLE.
 */
package app.renbero.holder

import app.renbero.circle.CircleIndexEnvelopeStoreHealth
import app.renbero.dedup.SecureBlobStore
import app.circle.SyncIndexCodec
import app.circle.SyncIndexEnvelope
import java.security.MessageDigest
import java.util.Base64

internal class CircleIndexEnvelopeStore(private val store: SecureBlobStore) {
    /**
     * Keyed by the lowercase SHA-256 hex of each record's signed encoding, kept in file order.
     */
    var envelopes: LinkedHashMap<String, SyncIndexEnvelope> = LinkedHashMap()
        private set
    var health: CircleIndexEnvelopeStoreHealth = CircleIndexEnvelopeStoreHealth.HEALTHY
        private set

    init {
        // A failed read counts as corrupt, while an empty or blank blob leaves a healthy, empty
        // store.
        val raw = try { store.read() } catch (e: Exception) {
            health = CircleIndexEnvelopeStoreHealth.CORRUPT_OR_UNAVAILABLE
            null
        }
        if (!raw.isNullOrBlank()) {
            try {
                val lines = raw.split('\n')
                // Two records give "header\n\tA\n\tB\n", which splits into [header, "\tA", "\tB",
                // ""], so a final newline is required.
                require(lines.first() == CIRCLE_INDEX_ENVELOPE_HEADER && lines.last() == "")
                val loaded = LinkedHashMap<String, SyncIndexEnvelope>()
                // Records sit between the header line and the trailing empty line.
                lines.drop(1).dropLast(1).forEach { line ->
                    val parts = line.split('\t')
                    require(parts.size == 2 && parts[0] == "")
                    val record = Base64.getUrlDecoder().decode(parts[1])
                    val envelope = SyncIndexCodec.decode(record)
                        ?: error("invalid CX envelope")
                    // Rejects records whose bytes differ from the canonical re-encoding of the
                    // decoded envelope.
                    require(SyncIndexCodec.encodeSigned(envelope).contentEquals(record))
                    // Checked before insertion, so at most 512 records load.
                    require(loaded.size < 512)
                    // Identical records produce the same key and fail here.
                    require(loaded.put(sha256Hex(record), envelope) == null)
                }
                envelopes = loaded
            } catch (e: Exception) {
                envelopes.clear()
                health = CircleIndexEnvelopeStoreHealth.CORRUPT_OR_UNAVAILABLE
            }
        }
    }

    /**
     * Only the values are written. Keys are not stored and are recomputed from the record bytes on
     * load.
     */
    fun saveEnvelopes(next: LinkedHashMap<String, SyncIndexEnvelope>): Boolean {
        return try {
            val payload = buildList {
                add(CIRCLE_INDEX_ENVELOPE_HEADER)
                next.values.forEach { add("\t" + Base64.getUrlEncoder().withoutPadding().encodeToString(SyncIndexCodec.encodeSigned(it))) }
            }.joinToString("\n", postfix = "\n")
            store.write(payload)
            true
        } catch (e: Exception) { false }
    }

    private companion object {
        const val CIRCLE_INDEX_ENVELOPE_HEADER = "circle-index-envelope-v1"

        fun sha256Hex(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
