/*
 * Wraps a serialized circle object in a six-byte header for transport and unwraps it again. The
 * header holds two magic bytes, a version, the kind's wire code and a big-endian payload length.
 * Both directions go through isCanonical. It accepts a payload only if that kind's codec decodes
 * it and re-encodes it to the same bytes. So any envelope returned by create or decode holds a
 * canonical object.
 */
package app.renbero.shared.circle

object CircleTransportCodec {
    private const val VERSION = 1
    private const val HEADER_BYTES = 6
    private const val MAGIC_1 = 0x43
    private const val MAGIC_2 = 0x54
    /**
     * 12282 payload bytes plus the 6-byte header gives 12288, the largest total that decode
     * accepts.
     */
    const val MAX_OBJECT_BYTES = 12282

    /**
     * Returns null instead of throwing when the bytes are not canonical for kind, whereas encode
     * throws in that case.
     */
    fun create(kind: CircleTransportKind, objectBytes: ByteArray): CircleTransportEnvelope? =
        objectBytes.takeIf { isCanonical(kind, it) }?.let { CircleTransportEnvelope(kind, it) }

    fun encode(envelope: CircleTransportEnvelope): ByteArray {
        val object_ = envelope.copyObjectBytes()
        require(isCanonical(envelope.kind, object_)) {
            "canonical signed Circle object required"
        }
        return ByteArray(HEADER_BYTES + object_.size).also { output ->
            output[0] = MAGIC_1.toByte()
            output[1] = MAGIC_2.toByte()
            output[2] = VERSION.toByte()
            output[3] = envelope.kind.wire.toByte()
            // The length is big-endian in two bytes, e.g. 300 becomes 0x01 0x2C; the size cap
            // keeps it well under 65536.
            output[4] = (object_.size ushr 8).toByte()
            output[5] = object_.size.toByte()
            object_.copyInto(output, HEADER_BYTES)
        }
    }

    fun decode(raw: ByteArray): CircleTransportEnvelope? {
        // Frames shorter than the header or longer than 12288 bytes are refused before any field
        // is read.
        if (raw.size < HEADER_BYTES || raw.size > 12288) return null
        if ((raw[0].toInt() and 0xff) != MAGIC_1 ||
            (raw[1].toInt() and 0xff) != MAGIC_2 ||
            (raw[2].toInt() and 0xff) != VERSION
        ) return null
        val kind = CircleTransportKind.fromWire(raw[3].toInt() and 0xff) ?: return null
        val length = ((raw[4].toInt() and 0xff) shl 8) or (raw[5].toInt() and 0xff)
        // The length must be nonzero, within the cap, and exactly equal to the bytes after the
        // header, so trailing data is refused.
        if (length !in 1..MAX_OBJECT_BYTES || raw.size != HEADER_BYTES + length) return null
        return create(kind, raw.copyOfRange(HEADER_BYTES, raw.size))
    }

    private fun isCanonical(kind: CircleTransportKind, raw: ByteArray): Boolean {
        // Comparing the re-encoding with the input rejects payloads that decode but do not match
        // their own encoding byte for byte.
        if (raw.isEmpty() || raw.size > MAX_OBJECT_BYTES) return false
        return when (kind) {
            CircleTransportKind.MANIFEST -> CircleManifestCodec.decode(raw)?.let {
                CircleManifestCodec.encode(it).contentEquals(raw)
            } ?: false

            CircleTransportKind.EPOCH_KEY -> CircleEpochKeyEnvelopeCodec.decode(raw)?.let {
                CircleEpochKeyEnvelopeCodec.encode(it).contentEquals(raw)
            } ?: false

            CircleTransportKind.INDEX_ENVELOPE -> CircleIndexEnvelopeCodec.decode(raw)?.let {
                CircleIndexEnvelopeCodec.encode(it).contentEquals(raw)
            } ?: false

            CircleTransportKind.INVITE -> CircleInviteCodec.decode(raw)?.let {
                CircleInviteCodec.encode(it).contentEquals(raw)
            } ?: false

            CircleTransportKind.JOIN_REQUEST -> CircleJoinRequestCodec.decode(raw)?.let {
                CircleJoinRequestCodec.encode(it).contentEquals(raw)
            } ?: false

            CircleTransportKind.JOIN_RECEIPT -> CircleJoinReceiptCodec.decode(raw)?.let {
                CircleJoinReceiptCodec.encode(it).contentEquals(raw)
            } ?: false

            CircleTransportKind.CONTENT_ENVELOPE -> CircleContentEnvelopeCodec.decode(raw)?.let {
                CircleContentEnvelopeCodec.encode(it).contentEquals(raw)
            } ?: false

            CircleTransportKind.EPOCH_KEY_REQUEST -> CircleEpochKeyRequestCodec.decode(raw)?.let {
                CircleEpochKeyRequestCodec.encode(it).contentEquals(raw)
            } ?: false
        }
    }
}
