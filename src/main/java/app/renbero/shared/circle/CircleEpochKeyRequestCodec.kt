/*
 * Serializes epoch-key requests to a fixed byte layout and parses them back. encodeForSigning
 * writes every field except the signature, giving the bytes that are signed and later verified.
 * encode appends the 64-byte signature and accepts only signed requests. decode expects that full
 * signed layout and returns null for anything malformed.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

object CircleEpochKeyRequestCodec {
    private val MAGIC = byteArrayOf('C'.code.toByte(), 'U'.code.toByte(), 1)
    private fun encode(
        request: CircleEpochKeyRequest,
        includeSignature: Boolean,
    ): ByteArray {
        val writer = RequestWriter(); writer.bytes(MAGIC)
        writer.bytes(request.circleId.copyBytes())
        writer.i64(request.epoch)
        writer.bytes(request.copyManifestHash())
        writer.bytes(request.requesterRootIdentityId.copyBytes())
        writer.bytes(request.requesterDeviceSerial.copyBytes())
        writer.i64(request.requestedAtMs); writer.bytes(request.copyNonce())
        if (includeSignature) writer.bytes(request.copySignature())
        return writer.result()
    }

    fun encodeForSigning(request: CircleEpochKeyRequest): ByteArray = encode(request, false)
    fun encode(request: CircleEpochKeyRequest): ByteArray {
        require(request.copySignature().size == 64); return encode(request, true)
    }

    fun decode(raw: ByteArray): CircleEpochKeyRequest? = try {
        val reader = RequestReader(raw)
        if (!reader.bytes(MAGIC.size).contentEquals(MAGIC)) return null
        // Reads 3+16+8+32+32+16+8+16+64 = 195 bytes in total, and takeIf discards the result if
        // any bytes remain; constructor checks or short reads raise the exceptions caught below,
        // which turn into null.
        CircleEpochKeyRequest(
            circleId = CircleId(reader.bytes(16)), epoch = reader.i64(),
            manifestHash = reader.bytes(32),
            requesterRootIdentityId = CircleRootId(reader.bytes(32)),
            requesterDeviceSerial = DeviceSerial(reader.bytes(16)),
            requestedAtMs = reader.i64(), nonce = reader.bytes(16), signature = reader.bytes(64),
        ).takeIf { reader.isAtEnd }
    } catch (_: IllegalArgumentException) {
        null
    } catch (_: IndexOutOfBoundsException) {
        null
    }
}
