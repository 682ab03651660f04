package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

/**
 * Converts receipts to and from a fixed-order binary layout that starts with a constant prefix.
 * encodeForSigning writes every field except the signature, so the signature covers all other
 * fields. encode writes the same bytes followed by the signature. decode reverses encode and
 * returns null instead of throwing on bad input.
 */
object CircleJoinReceiptCodec {
    private val MAGIC = byteArrayOf(
        'C'.code.toByte(),
        'R'.code.toByte(),
        1,
    )

    fun encodeForSigning(receipt: CircleJoinReceipt): ByteArray = encode(receipt, false)

    fun encode(receipt: CircleJoinReceipt): ByteArray {
        // Only a signed receipt can be fully encoded; an unsigned one, with an empty signature,
        // fails here.
        require(receipt.copySignature().size == 64)
        return encode(receipt, true)
    }

    fun decode(raw: ByteArray): CircleJoinReceipt? = try {
        val reader = ReceiptReader(raw)
        // Input that does not start with the prefix is rejected before any field is read.
        if (!reader.bytes(MAGIC.size).contentEquals(MAGIC)) return null
        val receipt = CircleJoinReceipt(
            circleId = CircleId(reader.bytes(16)),
            inviteHash = reader.bytes(32),
            joinHash = reader.bytes(32),
            nextManifestHash = reader.bytes(32),
            acceptedRootIdentityId = CircleRootId(reader.bytes(32)),
            acceptedDeviceSerial = DeviceSerial(reader.bytes(16)),
            acceptedRole = CircleRole.fromWire(reader.u8()) ?: return null,
            acceptedAtMs = reader.i64(),
            authorizerRootIdentityId = CircleRootId(reader.bytes(32)),
            authorizerDeviceSerial = DeviceSerial(reader.bytes(16)),
            signature = reader.bytes(64),
        )
        // Input with bytes left after the signature is rejected.
        receipt.takeIf { reader.isAtEnd }
    } catch (_: IllegalArgumentException) {
        null
    } catch (_: IndexOutOfBoundsException) {
        null
    }

    private fun encode(
        receipt: CircleJoinReceipt,
        includeSignature: Boolean,
    ): ByteArray {
        val writer = ReceiptWriter()
        writer.bytes(MAGIC)
        writer.bytes(receipt.circleId.copyBytes())
        writer.bytes(receipt.copyInviteHash())
        writer.bytes(receipt.copyJoinHash())
        writer.bytes(receipt.copyNextManifestHash())
        writer.bytes(receipt.acceptedRootIdentityId.copyBytes())
        writer.bytes(receipt.acceptedDeviceSerial.copyBytes())
        writer.u8(receipt.acceptedRole.wire)
        writer.i64(receipt.acceptedAtMs)
        writer.bytes(receipt.authorizerRootIdentityId.copyBytes())
        writer.bytes(receipt.authorizerDeviceSerial.copyBytes())
        // The field order here must match the reads in decode, or encoded receipts will not
        // decode.
        if (includeSignature) writer.bytes(receipt.copySignature())
        return writer.result()
    }
}
