/*
 * Turns a discovery offer into bytes and back. The layout is the magic, a 16-byte scan nonce, an
 * 8-byte timestamp, a member count byte, a label length byte, a two-byte bundle length, then the
 * UTF-8 label and bundle. Decode reads the same fields and rejects trailing bytes or invalid
 * UTF-8. It then re-encodes the offer and keeps it only if the bytes match.
 */
package app.renbero.shared.circle

object CircleDiscoveryOfferCodec {

    fun encode(value: CircleDiscoveryOffer): ByteArray {
        val label = value.publicLabel.encodeToByteArray()
        val bundle = value.enrollmentBundle.encodeToByteArray()
        val writer = CircleDiscoveryWriter()
        writer.bytes(MAGIC)
        writer.bytes(value.copyScanNonce())
        writer.i64(value.advertisedAtMs)
        // memberCount and the label byte length must each fit 0..255, or the writer's require
        // throws.
        writer.u8(value.memberCount)
        writer.u8(label.size)
        // Writer.u16 accepts only 1..65535, so an empty bundle makes encode throw.
        writer.u16(bundle.size)
        writer.bytes(label)
        writer.bytes(bundle)
        return writer.result()
    }

    fun decode(raw: ByteArray): CircleDiscoveryOffer? {
        // runCatching maps every failure, such as short input, a negative timestamp, bad UTF-8 or
        // a constructor check, to null.
        return runCatching {
            val reader = CircleDiscoveryReader(raw)
            if (!reader.bytes(MAGIC.size).contentEquals(MAGIC)) return null
            val scanNonce = reader.bytes(16)
            val advertisedAtMs = reader.i64()
            val memberCount = reader.u8()
            // Both lengths precede the label and bundle bytes.
            val labelSize = reader.u8()
            val bundleSize = reader.u16()
            val publicLabel = reader.bytes(labelSize).decodeToString(throwOnInvalidSequence = true)
            val enrollmentBundle = reader.bytes(bundleSize).decodeToString(throwOnInvalidSequence = true)
            if (!reader.isAtEnd()) return null
            val offer = CircleDiscoveryOffer(
                scanNonce = scanNonce,
                advertisedAtMs = advertisedAtMs,
                memberCount = memberCount,
                publicLabel = publicLabel,
                enrollmentBundle = enrollmentBundle,
            )
            // Only the canonical encoding of an offer is accepted.
            if (!encode(offer).contentEquals(raw)) null else offer
        }.getOrNull()
    }

    private val MAGIC = byteArrayOf('C'.code.toByte(), 'D'.code.toByte(), 'O'.code.toByte(), 1)
}
