/*
 * Turns QR acceptance trust-control messages into text and back. Encoding writes lowercase hex of
 * the TrustControlCodec bytes after a fixed prefix. Decoding reverses this and returns null,
 * without throwing, on any malformed text.
 */
package app.renbero.shared.trust

object TrustControlTextCodec {
    const val PREFIX = "renbero:trust:v1:"
    private val HEX = "0123456789abcdef".toCharArray()

    fun encodeAcceptance(message: TrustControlMessage): String {
        require(message.kind == TrustControlKind.ACCEPT && message.proofMethod == TrustProofMethod.QR)
        return PREFIX + TrustControlCodec.encode(message).toHex()
    }

    fun decodeAcceptance(text: String): TrustControlMessage? {
        if (text != text.trim() || !text.startsWith(PREFIX)) return null
        val hex = text.substring(PREFIX.length)
        // Uppercase hex, odd lengths and an empty payload are rejected. Together with the
        // whitespace check above, each message has exactly one accepted text form.
        if (hex.isEmpty() || hex.length % 2 != 0 || hex.any { it !in '0'..'9' && it !in 'a'..'f' }) return null
        val bytes = ByteArray(hex.length / 2) { index ->
            val high = hex[index * 2].digitToIntOrNull(16) ?: return null
            val low = hex[index * 2 + 1].digitToIntOrNull(16) ?: return null
            ((high shl 4) or low).toByte()
        }
        val message = TrustControlCodec.decode(bytes) ?: return null
        // A well-formed message of another kind or proof method still yields null.
        return message.takeIf { it.kind == TrustControlKind.ACCEPT && it.proofMethod == TrustProofMethod.QR }
    }

    private fun ByteArray.toHex(): String {
        val out = StringBuilder(size * 2)
        for (value in this) {
            val byte = value.toInt() and 0xFF
            // The high nibble comes first, so byte 0xA7 becomes "a7".
            out.append(HEX[byte ushr 4])
            out.append(HEX[byte and 0x0F])
        }
        return out.toString()
    }
}
