/*
 * Serializes sync-index envelopes to a fixed layout: magic, 16-byte circle id, epoch, 16-byte
 * sender serial, 32-byte manifest hash, 12-byte nonce, length-prefixed sealed delta, then a
 * 64-byte signature. encodeForSigning emits the same bytes without the signature, so the signature
 * covers every byte before it. encode and decode only handle signed envelopes. associatedData
 * builds a separate domain-prefixed byte string that ties the circle, epoch, sender, manifest hash
 * and nonce together.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

object CircleIndexEnvelopeCodec {
    private val MAGIC = byteArrayOf(0x43, 0x58, 0x01)
    private val AAD_DOMAIN = "RenbeRo Circle sync index v1\u0000".encodeToByteArray()

    fun associatedData(
        circleId: CircleId,
        epoch: Long,
        senderDeviceSerial: DeviceSerial,
        manifestHash: ByteArray,
        nonce: ByteArray,
    ): ByteArray {
        require(epoch >= 1L)
        require(manifestHash.size == 32)
        require(nonce.size == 12)
        // 84 is 16 (circle id) + 8 (epoch) + 16 (serial) + 32 (hash) + 12 (nonce), the lengths
        // decode reads.
        val writer = IndexWriter(AAD_DOMAIN.size + 84)
        writer.bytes(AAD_DOMAIN)
        writer.bytes(circleId.copyBytes())
        writer.i64(epoch)
        writer.bytes(senderDeviceSerial.copyBytes())
        writer.bytes(manifestHash)
        writer.bytes(nonce)
        return writer.result()
    }

    fun encodeForSigning(envelope: CircleIndexEnvelope): ByteArray = encode(envelope, includeSignature = false)

    fun encode(envelope: CircleIndexEnvelope): ByteArray {
        require(envelope.copySignature().size == 64) { "signed sync-index envelope required" }
        return encode(envelope, includeSignature = true)
    }

    fun decode(raw: ByteArray): CircleIndexEnvelope? = runCatching {
        val reader = IndexReader(raw)
        // This return leaves decode itself, because runCatching's lambda is inline.
        if (!reader.bytes(MAGIC.size).contentEquals(MAGIC)) return null
        val envelope = CircleIndexEnvelope(
            circleId = CircleId(reader.bytes(16)),
            epoch = reader.i64(),
            senderDeviceSerial = DeviceSerial(reader.bytes(16)),
            manifestHash = reader.bytes(32),
            nonce = reader.bytes(12),
            sealedDelta = run {
                val length = reader.u32()
                // The length prefix is checked against the envelope's own range before any bytes
                // are read.
                require(length in 17..65536)
                reader.bytes(length)
            },
            signature = reader.bytes(64),
        )
        // Trailing bytes after the signature reject the whole input.
        if (!reader.isAtEnd) return null
        envelope
    }.getOrElse {
        // Only argument and bounds failures count as malformed input. Any other throwable
        // propagates.
        if (it is IllegalArgumentException || it is IndexOutOfBoundsException) null else throw it
    }

    private fun encode(envelope: CircleIndexEnvelope, includeSignature: Boolean): ByteArray {
        val sealed = envelope.copySealedDelta()
        // 88 is the 84 fixed bytes plus the 4-byte length prefix. For example, a 100-byte delta
        // gives 3 + 88 + 100 + 64 = 255 bytes signed, or 191 bytes for signing.
        val writer = IndexWriter(
            MAGIC.size + 88 + sealed.size + if (includeSignature) 64 else 0,
        )
        writer.bytes(MAGIC)
        writer.bytes(envelope.circleId.copyBytes())
        writer.i64(envelope.epoch)
        writer.bytes(envelope.senderDeviceSerial.copyBytes())
        writer.bytes(envelope.copyManifestHash())
        writer.bytes(envelope.copyNonce())
        writer.u32(sealed.size)
        writer.bytes(sealed)
        if (includeSignature) writer.bytes(envelope.copySignature())
        return writer.result()
    }
}
