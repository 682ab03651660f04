/*
 * Encodes a query as the magic, the 16-byte nonce, the issue time and the expiry time, 4+16+8+8 =
 * 36 bytes in all, and decodes exactly that form.
 */
package app.renbero.shared.circle

object CircleDiscoveryQueryCodec {

    fun encode(value: CircleDiscoveryQuery): ByteArray {
        val writer = CircleDiscoveryWriter()
        writer.bytes(MAGIC)
        writer.bytes(value.copyScanNonce())
        writer.i64(value.issuedAtMs)
        writer.i64(value.expiresAtMs)
        return writer.result()
    }

    fun decode(raw: ByteArray): CircleDiscoveryQuery? {
        return try {
            val reader = CircleDiscoveryReader(raw)
            if (!reader.bytes(MAGIC.size).contentEquals(MAGIC)) return null
            // The constructor re-checks the nonce size and the time window, so a window over 30
            // seconds throws here and decode returns null.
            val query = CircleDiscoveryQuery(
                scanNonce = reader.bytes(16),
                issuedAtMs = reader.i64(),
                expiresAtMs = reader.i64(),
            )
            // Any bytes after the 36th reject the input.
            if (reader.isAtEnd()) query else null
        } catch (e: IllegalArgumentException) {
            null
        } catch (e: IndexOutOfBoundsException) {
            null
        }
    }

    private val MAGIC = byteArrayOf('C'.code.toByte(), 'D'.code.toByte(), 'Q'.code.toByte(), 1)
}
