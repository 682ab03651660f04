/*
 * Binary codec for direct LAN chat messages. A 46-byte common header comes first: four magic
 * bytes, version, kind, a 16-byte message id, two 8-byte peer ids and a big-endian timestamp. A
 * text message then adds a 2-byte length and its UTF-8 bytes, and every message ends with a
 * 64-byte signature. encodeForSigning gives the bytes a signer covers, a domain prefix plus the
 * same layout without the signature. encode gives the wire form of an already signed message.
 * decode parses with Reader, builds the message, re-encodes it and demands byte-for-byte equality,
 * mapping every failure to null.
 */
package app.renbero.shared.lan

import java.nio.charset.CharacterCodingException
import kotlin.text.decodeToString
import kotlin.text.encodeToByteArray

object LanChatCodec {
    fun encode(message: LanChatMessage): ByteArray {
        require(message.signature.size == LAN_CHAT_SIGNATURE_BYTES) {
            "signed LAN chat message required"
        }
        return encode(message, includeSignature = true)
    }

    fun encodeForSigning(message: LanChatMessage): ByteArray {
        // The caller signs these bytes, then builds a new message carrying the signature and
        // passes that to encode.
        require(message.signature.isEmpty()) { "unsigned LAN chat message required" }
        return SIGNING_DOMAIN + encode(message, includeSignature = false)
    }

    fun decode(raw: ByteArray): LanChatMessage? = try {
        // Minimum is 46 + 64 = 110 bytes, exactly an ack; a text message needs at least 46 + 2 + 1
        // + 64 = 113.
        if (raw.size < COMMON_BYTES + LAN_CHAT_SIGNATURE_BYTES ||
            !raw.copyOfRange(0, MAGIC.size).contentEquals(MAGIC)
        ) {
            null
        } else {
            val reader = Reader(raw)
            reader.bytes(MAGIC.size)
            // A non-local return from decode, so it bypasses the final equality check.
            if (reader.u8() != VERSION) return null
            val kind = reader.u8()
            val messageId = reader.bytes(LAN_CHAT_MESSAGE_ID_BYTES)
            val senderPeerId = reader.bytes(LAN_CHAT_PEER_ID_BYTES)
            val recipientPeerId = reader.bytes(LAN_CHAT_PEER_ID_BYTES)
            // Reader.i64 throws on a set top bit, which the catch below turns into null.
            val timestampMs = reader.i64()
            val message = when (kind) {
                TEXT -> {
                    val textLength = reader.u16()
                    // The length must account for every remaining byte; e.g. a 5-byte text leaves
                    // exactly 5 + 64 = 69 bytes after the length field.
                    if (textLength !in 1..LAN_CHAT_MAX_TEXT_BYTES ||
                        reader.remaining != textLength + LAN_CHAT_SIGNATURE_BYTES
                    ) {
                        return null
                    }
                    // Malformed UTF-8 throws CharacterCodingException instead of being replaced,
                    // so invalid text gives null.
                    val text = reader.bytes(textLength).decodeToString(throwOnInvalidSequence = true)
                    LanChatMessage.Text(
                        messageId = messageId,
                        senderPeerId = senderPeerId,
                        recipientPeerId = recipientPeerId,
                        timestampMs = timestampMs,
                        text = text,
                        signature = reader.bytes(LAN_CHAT_SIGNATURE_BYTES),
                    )
                }

                ACK -> {
                    // An ack has no body, so only the signature may follow the header.
                    if (reader.remaining != LAN_CHAT_SIGNATURE_BYTES) return null
                    LanChatMessage.Ack(
                        messageId = messageId,
                        senderPeerId = senderPeerId,
                        recipientPeerId = recipientPeerId,
                        timestampMs = timestampMs,
                        signature = reader.bytes(LAN_CHAT_SIGNATURE_BYTES),
                    )
                }

                else -> return null
            }
            // Keeps the accepted form canonical: any frame that differs from what encode produces
            // for the parsed message is rejected.
            if (!reader.isAtEnd || !encode(message).contentEquals(raw)) return null
            message
        }
    } catch (_: IllegalArgumentException) {
        null
    } catch (_: IndexOutOfBoundsException) {
        null
    } catch (_: CharacterCodingException) {
        null
    }

    /**
     * The size is computed exactly so that Writer.result catches any mismatch; a signed 5-byte
     * text is 46 + 2 + 5 + 64 = 117 bytes.
     */
    private fun encode(message: LanChatMessage, includeSignature: Boolean): ByteArray {
        // Any message that is not Text is written with the ACK kind.
        val text = (message as? LanChatMessage.Text)?.text?.encodeToByteArray()
        val writer = Writer(
            COMMON_BYTES +
                (if (text != null) 2 + text.size else 0) +
                if (includeSignature) LAN_CHAT_SIGNATURE_BYTES else 0,
        )
        writer.bytes(MAGIC)
        writer.u8(VERSION)
        writer.u8(if (text != null) TEXT else ACK)
        writer.bytes(message.messageId)
        writer.bytes(message.senderPeerId)
        writer.bytes(message.recipientPeerId)
        writer.i64(message.timestampMs)
        if (text != null) {
            // Accepts up to 65535, but the Text constructor already caps the length at 4096 bytes.
            writer.u16(text.size)
            writer.bytes(text)
        }
        if (includeSignature) writer.bytes(message.signature)
        return writer.result()
    }

    /**
     * Reads sequentially from offset; every read checks bounds with require, so overruns surface
     * as IllegalArgumentException.
     */
    private class Reader(private val value: ByteArray) {
        private var offset = 0

        fun u8(): Int {
            require(offset < value.size)
            return value[offset++].toInt() and 0xff
        }

        /**
         * Big-endian: Kotlin evaluates the left operand first, so the high byte is read first.
         */
        fun u16(): Int = (u8() shl 8) or u8()

        fun i64(): Long {
            var result = 0L
            repeat(8) { result = (result shl 8) or u8().toLong() }
            // Rejects any value with the top bit set, keeping timestamps in the non-negative range
            // that Writer.i64 and the message constructors accept.
            require(result >= 0L)
            return result
        }

        fun bytes(count: Int): ByteArray {
            require(count >= 0 && offset + count <= value.size)
            return value.copyOfRange(offset, offset + count).also { offset += count }
        }

        val remaining: Int get() = value.size - offset
        val isAtEnd: Boolean get() = offset == value.size
    }

    /**
     * Fills a buffer of a size fixed up front; result refuses to return it unless every byte was
     * written.
     */
    private class Writer(size: Int) {
        private val value = ByteArray(size)
        private var offset = 0

        fun u8(input: Int) {
            require(input in 0..0xff)
            value[offset++] = input.toByte()
        }

        fun u16(input: Int) {
            require(input in 0..0xffff)
            u8(input ushr 8)
            u8(input and 0xff)
        }

        fun i64(input: Long) {
            require(input >= 0L)
            // Most significant byte first: index 0 shifts by 56 bits, index 7 by 0.
            repeat(8) { index -> u8(((input ushr (8 * (7 - index))) and 0xffL).toInt()) }
        }

        fun bytes(input: ByteArray) {
            input.copyInto(value, destinationOffset = offset)
            offset += input.size
        }

        fun result(): ByteArray {
            require(offset == value.size)
            return value
        }
    }

    private val MAGIC = byteArrayOf(0x43, 0x4F, 0x43, 0x48) // COCH
    private const val VERSION = 1
    private const val TEXT = 1
    private const val ACK = 2
    /**
     * Signed bytes begin with this prefix, which never appears on the wire, so a signature over
     * chat data cannot be reused for a different byte context.
     */
    private val SIGNING_DOMAIN = "ChatOffline LAN direct chat v1\u0000".encodeToByteArray()
    /**
     * 4 + 1 + 1 + 16 + 8 + 8 + 8 = 46 bytes.
     */
    private const val COMMON_BYTES =
        4 + 1 + 1 + LAN_CHAT_MESSAGE_ID_BYTES + LAN_CHAT_PEER_ID_BYTES + LAN_CHAT_PEER_ID_BYTES + 8
}
