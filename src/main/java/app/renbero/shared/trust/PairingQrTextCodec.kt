/*
 * Turns a pairing payload into QR text by appending the lowercase hex of PairingQrCodec's binary
 * encoding to a fixed version prefix, and parses such text back strictly. It also builds the input
 * for the short authentication string by placing a fixed domain label before that same binary
 * encoding.
 */
package app.renbero.shared.trust

/** Text representation suitable for a cross-platform QR backend. */
object PairingQrTextCodec {
    const val PREFIX: String = "renbero:pair:v1:"

    private const val HEX: String = "0123456789abcdef"
    private val TRANSCRIPT_DOMAIN: ByteArray = "RenbeRo QR pairing transcript v1\u0000".encodeToByteArray()

    fun encode(payload: PairingQrPayload): String = PREFIX + PairingQrCodec.encode(payload).toHex()

    fun decode(text: String): PairingQrPayload? {
        if (!text.startsWith(PREFIX) || text != text.trim()) return null
        val body = text.substring(PREFIX.length)
        if (body.isEmpty() || body.length % 2 != 0) return null
        // Only lowercase digits pass, so text containing 'A' is rejected even though
        // digitToIntOrNull would read it.
        if (body.any { it !in HEX }) return null
        // Each pair of digits forms one byte: "a7" gives (10 shl 4) or 7 = 167, stored as -89.
        val bytes = ByteArray(body.length / 2) { index ->
            val high = body[index * 2].digitToIntOrNull(16) ?: return null
            val low = body[index * 2 + 1].digitToIntOrNull(16) ?: return null
            ((high shl 4) or low).toByte()
        }
        return PairingQrCodec.decode(bytes)
    }

    /**
     * Domain-separated SAS transcript input built from the QR payload.
     * Callers hash this input with SHA-256 and pass the 32 output bytes to [pairingSas].
     */
    fun transcriptInput(payload: PairingQrPayload): ByteArray =
        TRANSCRIPT_DOMAIN + PairingQrCodec.encode(payload)

    private fun ByteArray.toHex(): String {
        val output = StringBuilder(size * 2)
        for (value in this) {
            // Masking with 0xff undoes sign extension: byte -89 becomes 167 and is written as "a"
            // then "7".
            val unsigned = value.toInt() and 0xff
            output.append(HEX[unsigned ushr 4])
            output.append(HEX[unsigned and 0x0f])
        }
        return output.toString()
    }
}
