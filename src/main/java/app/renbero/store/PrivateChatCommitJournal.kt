/*
 * Keeps pending chats in an insertion-ordered map and rewrites the whole blob after every change,
 * so after each successful call the stored text matches the map. Construction loads and checks the
 * blob. A read failure, a bad line, a repeated key or too many records leaves the map empty and
 * marks storage unhealthy, and then stage and remove refuse. Each change updates the map first,
 * persists it, and undoes the map change if the write throws. Public methods lock on the instance.
 */
package app.renbero.store

import java.nio.charset.StandardCharsets
import java.util.Base64

/** Durable staging for received private chats, one line per record in a blob store. */
class PrivateChatCommitJournal(
    private val storage: MutableBlobStore,
    private val maxEntries: Int = MAX_ENTRIES,
) {
    /**
     * Keyed by record.key, and insertion order is the line order that persist writes and pending
     * returns.
     */
    private val entries = LinkedHashMap<String, PendingPrivateChat>()
    /**
     * Only load sets this to false, and only a successful clear sets it back to true.
     */
    var storageHealthy = true
        private set

    init {
        require(maxEntries > 0)
        load()
    }

    @Synchronized
    fun stage(record: PendingPrivateChat): PrivateChatStageResult {
        // An invalid record gets the same STORAGE_FAILURE result as an unhealthy store.
        if (!storageHealthy || !valid(record)) return PrivateChatStageResult.STORAGE_FAILURE
        val normalized = normalized(record)
        val existing = entries[normalized.key]
        if (existing != null) {
            // Stored entries are already normalized, so ALREADY_STAGED needs every field to match,
            // and any other difference under the same key is CONFLICT.
            return if (existing == normalized) {
                PrivateChatStageResult.ALREADY_STAGED
            } else {
                PrivateChatStageResult.CONFLICT
            }
        }
        // The capacity check comes after the duplicate check, so an identical record still reports
        // ALREADY_STAGED when the journal is full.
        if (entries.size >= maxEntries) return PrivateChatStageResult.STORAGE_FAILURE
        entries[normalized.key] = normalized
        if (persist()) return PrivateChatStageResult.STAGED
        entries.remove(normalized.key)
        return PrivateChatStageResult.STORAGE_FAILURE
    }

    @Synchronized
    fun pending(): List<PendingPrivateChat> = entries.values.toList()

    @Synchronized
    fun remove(record: PendingPrivateChat): Boolean {
        if (!storageHealthy) return false
        // A key that is not present counts as already removed.
        val existing = entries[record.key] ?: return true
        if (existing != normalized(record)) return false
        entries.remove(record.key)
        if (persist()) return true
        // Putting the record back after a failed write moves it to the end of the iteration order.
        entries[record.key] = existing
        return false
    }

    @Synchronized
    fun clear(): Boolean {
        // Works even when storage is unhealthy, and succeeding here is the only way back to a
        // healthy state.
        val backup = LinkedHashMap(entries)
        entries.clear()
        if (persist()) {
            storageHealthy = true
            return true
        }
        entries.putAll(backup)
        return false
    }

    private fun load() {
        val encoded = try {
            storage.read()
        } catch (e: RuntimeException) {
            storageHealthy = false
            return
        }
        // A blank blob is an empty, healthy journal.
        if (encoded.isBlank()) return
        val decoded = encoded.lineSequence().filter { it.isNotBlank() }.map(::decode).toList()
        // Loading is all or nothing: one undecodable line discards every record.
        if (decoded.any { it == null }) {
            storageHealthy = false
            entries.clear()
            return
        }
        for (record in decoded.filterNotNull()) {
            // A second record with the same key counts as corruption, not as an overwrite.
            if (entries.put(record.key, record) != null) {
                storageHealthy = false
                entries.clear()
                return
            }
        }
        if (entries.size > maxEntries) {
            storageHealthy = false
            entries.clear()
        }
    }

    private fun persist(): Boolean =
        try {
            // Writes one encoded line per entry, joined by newlines, and replaces the previous
            // contents.
            storage.write(entries.values.joinToString("\n") { encode(it) })
            true
        } catch (e: RuntimeException) {
            false
        }

    /**
     * Text and nickname are URL-safe base64 without padding, so they cannot contain the separator
     * or a newline. An absent nickname or fingerprint is written as "-".
     */
    internal fun encode(record: PendingPrivateChat): String =
        listOf(
            VERSION,
            record.peerIdHex,
            record.messageIdHex,
            record.text.b64(),
            record.ttl.toString(),
            record.nickname?.b64() ?: "-",
            record.fingerprint ?: "-",
            if (record.verified) "1" else "0",
            record.timestampMs.toString(),
        ).joinToString("|")

    /**
     * Returns null for a wrong field count or version, an unknown verified flag, unparseable
     * numbers or base64, or a record that fails valid.
     */
    internal fun decode(line: String): PendingPrivateChat? = try {
        val parts = line.split('|')
        if (parts.size != 9 || parts[0] != VERSION) return null
        normalized(PendingPrivateChat(
            peerIdHex = parts[1],
            messageIdHex = parts[2],
            text = parts[3].unb64(),
            ttl = parts[4].toInt(),
            nickname = parts[5].takeIf { it != "-" }?.unb64(),
            fingerprint = parts[6].takeIf { it != "-" },
            verified = when (parts[7]) { "1" -> true; "0" -> false; else -> return null },
            timestampMs = parts[8].toLong(),
        )).takeIf(::valid)
    } catch (e: Exception) {
        null
    }

    /**
     * Sizes are UTF-8 byte counts. For example, 4096 bytes of text passes and 4097 fails. Empty
     * text is rejected, and a null nickname counts as zero bytes.
     */
    private fun valid(record: PendingPrivateChat): Boolean =
        PEER_HEX.matches(record.peerIdHex) &&
            MESSAGE_HEX.matches(record.messageIdHex) &&
            record.text.isNotEmpty() &&
            record.text.encodeToByteArray().size <= MAX_TEXT_BYTES &&
            record.ttl in 0..255 &&
            record.timestampMs >= 0 &&
            (record.nickname ?: "").encodeToByteArray().size <= MAX_NICKNAME_BYTES &&
            (record.fingerprint == null || FINGERPRINT_HEX.matches(record.fingerprint))

    private fun normalized(record: PendingPrivateChat): PendingPrivateChat =
        record.copy(
            peerIdHex = record.peerIdHex.lowercase(),
            messageIdHex = record.messageIdHex.lowercase(),
            fingerprint = record.fingerprint?.lowercase(),
        )

    private fun String.b64(): String =
        ENCODER.encodeToString(toByteArray(StandardCharsets.UTF_8))

    private fun String.unb64(): String =
        String(DECODER.decode(this), StandardCharsets.UTF_8)

    companion object {
        private const val VERSION = "v1"
        const val MAX_ENTRIES = 128
        const val MAX_TEXT_BYTES = 4096
        const val MAX_NICKNAME_BYTES = 256
        // Hex patterns accept lowercase only, for example 16 characters for an 8-byte id.
        private val PEER_HEX = Regex("[0-9a-f]{16}")
        private val MESSAGE_HEX = Regex("[0-9a-f]{16}")
        private val FINGERPRINT_HEX = Regex("[0-9a-f]{64}")
        private val ENCODER: Base64.Encoder = Base64.getUrlEncoder().withoutPadding()
        private val DECODER: Base64.Decoder = Base64.getUrlDecoder()
    }
}
