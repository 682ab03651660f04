/*
 * Serializes an envelope as three header bytes, then a 16-byte circle id, an 8-byte epoch, a
 * 16-byte recipient serial, a 32-byte manifest hash, a 32-byte signer id and a two-byte sealed key
 * length. The sealed key follows, then the 64-byte signature when signed. encodeForSigning emits
 * these bytes without the signature. Encode refuses unsigned envelopes, and decode always expects
 * the 64 signature bytes.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

object CircleEpochKeyEnvelopeCodec {
    fun encodeForSigning(envelope: CircleEpochKeyEnvelope): ByteArray = encode(envelope, includeSignature = false)
    fun encode(envelope: CircleEpochKeyEnvelope): ByteArray {
        require(envelope.copySignature().size == 64) { "signed envelope required" }
        return encode(envelope, includeSignature = true)
    }

    fun decode(raw: ByteArray): CircleEpochKeyEnvelope? {
        return try {
            val reader = Reader(raw)
            if (reader.u8() != MAGIC_1 || reader.u8() != MAGIC_2 || reader.u8() != VERSION) return null
            val circle = CircleId(reader.bytes(16))
            val epoch = reader.i64()
            val recipient = DeviceSerial(reader.bytes(16))
            val manifestHash = reader.bytes(32)
            val signer = CircleRootId(reader.bytes(32))
            val sealedSize = reader.u16()
            // The range is checked before the sealed key is read, matching the 1..512 limit the
            // constructor enforces.
            if (sealedSize !in 1..512) return null
            val sealed = reader.bytes(sealedSize)
            val signature = reader.bytes(64)
            if (!reader.isAtEnd) return null
            // Constructor checks fail with IllegalArgumentException, which decode turns into null.
            CircleEpochKeyEnvelope(circle, epoch, recipient, manifestHash, signer, sealed, signature)
        } catch (e: IllegalArgumentException) {
            null
        } catch (e: IndexOutOfBoundsException) {
            null
        }
    }

    private fun encode(envelope: CircleEpochKeyEnvelope, includeSignature: Boolean): ByteArray {
        val sealed = envelope.copySealedEpochKey()
        // The size passed is the exact output length: for a 100-byte sealed key it is 209 unsigned
        // and 273 signed.
        val writer = Writer(FIXED_UNSIGNED_BYTES + sealed.size + if (includeSignature) 64 else 0)
        writer.u8(MAGIC_1); writer.u8(MAGIC_2); writer.u8(VERSION)
        writer.bytes(envelope.circleId.copyBytes()); writer.i64(envelope.epoch)
        writer.bytes(envelope.recipientDeviceSerial.copyBytes()); writer.bytes(envelope.copyManifestHash())
        writer.bytes(envelope.signerRootIdentityId.copyBytes()); writer.u16(sealed.size)
        writer.bytes(sealed); if (includeSignature) writer.bytes(envelope.copySignature())
        return writer.result()
    }

    private const val VERSION = 1
    private const val MAGIC_1 = 'C'.code
    private const val MAGIC_2 = 'K'.code
    // Header, ids, epoch, manifest hash and the sealed key length, without the sealed key itself.
    private const val FIXED_UNSIGNED_BYTES = 109
}
