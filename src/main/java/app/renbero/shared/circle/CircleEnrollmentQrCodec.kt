/*
 * Builds QR text from the prefix followed by lowercase hex. The hex encodes the magic, a two-byte
 * length and the UTF-8 pairing code, then a two-byte length and the CircleInviteCodec invite
 * bytes. Decode reverses this with a private reader that caps each length at 1024. It accepts only
 * text with no surrounding whitespace, a pairing code that PairingQrTextCodec parses, no trailing
 * bytes and an invite that re-encodes to identical bytes. Any parsing failure yields null.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.PairingQrTextCodec
import java.nio.charset.CharacterCodingException

object CircleEnrollmentQrCodec {

    fun encode(value: CircleEnrollmentQr): String {
        // Encode throws unless the pairing code already parses, so encode never emits text that
        // decode would reject for its code.
        require(PairingQrTextCodec.decode(value.pairingCode) != null) { "canonical pairing code required" }
        val code = value.pairingCode.encodeToByteArray()
        val invite = CircleInviteCodec.encode(value.invite)
        // Each part is limited to 1..1024 bytes here, even though addU16 would allow up to 65535.
        require(code.size in 1..MAX_PAIRING_BYTES)
        require(invite.size in 1..MAX_INVITE_BYTES)
        val raw = buildList {
            addAll(MAGIC.toList())
            addU16(code.size)
            addAll(code.toList())
            addU16(invite.size)
            addAll(invite.toList())
        }.toByteArray()
        // For example, a 2-byte code contributes the length bytes 00 02, written as "0002" before
        // the code's own hex.
        return "$PREFIX${raw.toHex()}"
    }

    fun decode(text: String): CircleEnrollmentQr? {
        // Text with leading or trailing whitespace is refused, not trimmed.
        if (text != text.trim() || !text.startsWith(PREFIX)) return null
        val raw = text.drop(PREFIX.length).hexToBytes() ?: return null
        return try {
            val reader = Reader(raw)
            if (!reader.bytes(MAGIC.size).contentEquals(MAGIC)) return null
            // u16 rejects a length of 0 or over 1024 before any bytes are sliced.
            val code = reader.bytes(reader.u16(MAX_PAIRING_BYTES)).decodeToString(throwOnInvalidSequence = true)
            if (PairingQrTextCodec.decode(code) == null) return null
            val invite = reader.bytes(reader.u16(MAX_INVITE_BYTES))
            if (!reader.isAtEnd()) return null
            val decodedInvite = CircleInviteCodec.decode(invite) ?: return null
            // Only the canonical encoding of the invite is accepted.
            if (!CircleInviteCodec.encode(decodedInvite).contentEquals(invite)) return null
            CircleEnrollmentQr(code, decodedInvite)
        } catch (e: IllegalArgumentException) {
            null
        } catch (e: IndexOutOfBoundsException) {
            null
        } catch (e: CharacterCodingException) {
            null
        }
    }

    const val PREFIX = "renbero:circle:v1:"
    private const val MAX_PAIRING_BYTES = 1024
    private const val MAX_INVITE_BYTES = 1024
    private val MAGIC = byteArrayOf('C'.code.toByte(), 'Q'.code.toByte(), 'R'.code.toByte(), 1)

    /**
     * Unlike CircleDiscoveryReader, u16 takes a maximum, so each length's range check happens at
     * the read.
     */
    private class Reader(private val value: ByteArray) {
        private var offset = 0
        private fun u8(): Int { require(offset < value.size); return value[offset++].toInt() and 0xFF }
        fun u16(maximum: Int): Int { val result = (u8() shl 8) or u8(); require(result in 1..maximum); return result }
        fun bytes(count: Int): ByteArray {
            require(count >= 0 && offset + count <= value.size)
            return value.copyOfRange(offset, offset + count).also { offset += count }
        }
        fun isAtEnd(): Boolean = offset == value.size
    }

    private fun MutableList<Byte>.addU16(value: Int) { require(value in 1..65535); add((value ushr 8).toByte()); add(value.toByte()) }
    /**
     * padStart keeps a byte such as 0x0a as "0a", so every byte becomes exactly two characters.
     */
    private fun ByteArray.toHex(): String = joinToString(separator = "") { byte ->
        ((byte.toInt() and 0xFF).toString(16)).padStart(2, '0')
    }

    private fun String.hexToBytes(): ByteArray? {
        if (isEmpty() || length % 2 != 0) return null
        // Uppercase digits are refused, so only the lowercase form that toHex emits decodes.
        if (any { it !in '0'..'9' && it !in 'a'..'f' }) return null
        return ByteArray(length / 2) { index ->
            val high = this[index * 2].digitToIntOrNull(16) ?: return null
            val low = this[index * 2 + 1].digitToIntOrNull(16) ?: return null
            ((high shl 4) or low).toByte()
        }
    }
}
