/*
 * Persists private chat messages as one pipe-separated text line each and reads them back grouped
 * by peer. replace filters, caps and rewrites the whole blob, while snapshot decodes every line
 * and silently drops any that fail validation. encode and decode must agree on the same twelve
 * fields and version tag. Write failures surface as a false return rather than an exception.
 */
package app.renbero.ui.model

import app.renbero.store.MutableBlobStore
import java.util.Base64

/**
 * On-device journal of private messages, kept in the blob store as one encoded line per message.
 */
class PrivateConversationJournal(
    private val storage: MutableBlobStore,
    private val maxEntries: Int = MAX_ENTRIES,
) {
    init {
        // Zero or negative throws IllegalArgumentException at construction.
        require(maxEntries > 0)
    }

    /**
     * A missing blob reads as empty and gives an empty map. Bad lines, including the blank one
     * after the final newline, are skipped. Sorting before grouping keeps each peer's list in time
     * order, and the !! holds because decode always sets peerHex.
     */
    fun snapshot(): Map<String, List<ChatMessage>> = (storage.read() ?: "").lineSequence()
        .mapNotNull(::decode)
        .sortedBy { it.timestampMs }
        .groupBy { it.peerHex!! }

    /** Stores the newest persistable messages, at most [maxEntries], and returns whether the write succeeded. */
    fun replace(conversations: Map<String, List<ChatMessage>>): Boolean {
        // The cap is shared across all peers: with 1,200 persistable messages and the default of
        // 1,000, the 200 oldest are dropped.
        val entries = conversations.values.flatten().filter(::isPersistable)
            .sortedBy { it.timestampMs }
            .takeLast(maxEntries)
        val content = buildString {
            entries.forEach { append(encode(it)).append('\n') }
        }
        return try {
            // This overwrites the whole blob, so conversations not passed in are lost.
            storage.write(content)
            true
        } catch (_: RuntimeException) {
            false
        }
    }

    /** Erases all stored entries; returns false if the write failed. */
    fun clear(): Boolean = try {
        storage.write("")
        true
    } catch (_: RuntimeException) {
        false
    }

    private fun isPersistable(message: ChatMessage): Boolean = message.private &&
        message.peerHex?.matches(HEX_8_BYTES) == true &&
        message.messageIdHex?.matches(MESSAGE_ID_HEX) == true &&
        message.text.toByteArray().size <= MAX_TEXT_BYTES

    /**
     * Id, text and nickname are Base64url-encoded, so they cannot contain '|' or a newline. The !!
     * calls hold because only messages passing isPersistable are encoded.
     */
    private fun encode(message: ChatMessage): String = listOf(
        VERSION,
        b64(message.id),
        b64(message.text),
        if (message.outgoing) "1" else "0",
        message.timestampMs.toString(),
        message.peerHex!!.lowercase(),
        b64(message.nickname.orEmpty()),
        message.fingerprintSnippet ?: "-",
        if (message.verified) "1" else "0",
        message.status.name,
        message.messageIdHex!!.lowercase(),
        message.route?.name ?: "-",
    ).joinToString("|")

    private fun decode(line: String): ChatMessage? = try {
        val fields = line.split('|')
        // Lines with a wrong field count or version tag are rejected.
        if (fields.size != 12 || fields[0] != VERSION) return null
        val peer = fields[5].takeIf { it.matches(HEX_8_BYTES) } ?: return null
        val messageId = fields[10].takeIf { it.matches(MESSAGE_ID_HEX) } ?: return null
        val text = unb64(fields[2])
        if (text.toByteArray().size > MAX_TEXT_BYTES) return null
        // A bad number, bad Base64 or unknown enum name throws and drops only this line. verified
        // is true only for "1".
        ChatMessage(
            id = unb64(fields[1]),
            text = text,
            outgoing = when (fields[3]) { "1" -> true; "0" -> false; else -> return null },
            timestampMs = fields[4].toLong(),
            private = true,
            peerHex = peer,
            nickname = unb64(fields[6]).ifEmpty { null },
            fingerprintSnippet = fields[7].takeIf { it != "-" },
            verified = fields[8] == "1",
            status = DeliveryStatus.valueOf(fields[9]),
            messageIdHex = messageId,
            route = fields[11].takeIf { it != "-" }?.let(DeliveryRoute::valueOf),
        )
    } catch (_: Exception) {
        null
    }

    private fun b64(value: String): String = ENCODER.encodeToString(value.toByteArray())
    private fun unb64(value: String): String = DECODER.decode(value).toString(Charsets.UTF_8)

    companion object {
        const val MAX_ENTRIES = 1_000
        const val MAX_TEXT_BYTES = 4_096
        private const val VERSION = "v1"
        private val HEX_8_BYTES = Regex("[0-9a-fA-F]{16}")
        private val MESSAGE_ID_HEX = Regex("(?:[0-9a-fA-F]{16}|[0-9a-fA-F]{32})")
        private val ENCODER = Base64.getUrlEncoder().withoutPadding()
        private val DECODER = Base64.getUrlDecoder()
    }
}
