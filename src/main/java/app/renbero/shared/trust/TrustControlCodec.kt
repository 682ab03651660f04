/*
 * Converts trust control messages to and from a fixed 295-byte big-endian layout, and builds the
 * bytes a signature covers. encode and signingInput share encodeUnsigned, which writes the
 * 231-byte body. encode appends the 64-byte signature to that body, while signingInput prefixes
 * the domain string instead. decode walks the same layout with a Reader and returns null on any
 * mismatch rather than throwing.
 */
package app.renbero.shared.trust

object TrustControlCodec {
    /**
     * This is 231 body bytes plus a 64-byte signature, and decode accepts only this exact length.
     */
    const val ENCODED_BYTES = 295

    private const val MAGIC_1 = 0x54
    private const val MAGIC_2 = 0x43
    private const val VERSION = 1

    /**
     * Added only to the signing input and never to encoded output, so a signature verifies against
     * this prefix plus the body.
     */
    private val SIGNING_DOMAIN = "RenbeRo trust control v1\u0000".encodeToByteArray()

    private const val UNSIGNED_BYTES = ENCODED_BYTES - 64

    fun signingInput(message: TrustControlMessage): ByteArray {
        // The signature field itself is left out, so the signature covers every other field.
        return SIGNING_DOMAIN + encodeUnsigned(message)
    }

    fun encode(message: TrustControlMessage): ByteArray {
        // Throws on any other signature length, and body fields of the wrong size also throw from
        // Writer instead of yielding null.
        require(message.signature.size == 64)
        return encodeUnsigned(message) + message.signature
    }

    fun decode(raw: ByteArray): TrustControlMessage? {
        if (raw.size != ENCODED_BYTES) return null
        val reader = Reader(raw)
        try {
            // The checks short-circuit, so reading stops at the first byte that does not match.
            if (reader.u8() != MAGIC_1 || reader.u8() != MAGIC_2 || reader.u8() != VERSION) {
                return null
            }
            val kindCode = reader.u8()
            // Unknown codes give null rather than an exception, and the same holds for role and
            // proof method below.
            val kind = TrustControlKind.entries.firstOrNull { it.code == kindCode } ?: return null
            val roleCode = reader.u8()
            val actorRole = TrustActorRole.entries.firstOrNull { it.code == roleCode } ?: return null
            val requestId = reader.bytes(16)
            val requesterPeerId = reader.bytes(8)
            val requesterNoise = reader.bytes(32)
            val requesterSigning = reader.bytes(32)
            val recipientPeerId = reader.bytes(8)
            val recipientNoise = reader.bytes(32)
            val recipientSigning = reader.bytes(32)
            val createdAtMs = reader.i64()
            val expiresAtMs = reader.i64()
            // Example: with known bits 0 and 1 the known mask is 0b11, so a received 0b101 leaves
            // 0b100 once masked with its inverse and is rejected.
            val capabilityMask = reader.u8()
            // Reject masks carrying bits that no known capability uses.
            if (capabilityMask and TrustCapability.entries.fold(0) { acc, capability -> acc or (1 shl capability.bit)}.inv() != 0) {
                return null
            }
            // The linked set keeps enum declaration order.
            val capabilities = TrustCapability.entries.filterTo(linkedSetOf()) { capability ->
                capabilityMask and (1 shl capability.bit) != 0
            }
            val methodCode = reader.u8()
            val method = TrustProofMethod.entries.firstOrNull { it.code == methodCode } ?: return null
            val nonce = reader.bytes(16)
            val transcriptHash = reader.bytes(32)
            val signature = reader.bytes(64)
            if (reader.remaining() != 0) return null
            return TrustControlMessage(
                kind = kind,
                actorRole = actorRole,
                requestId = requestId,
                requesterPeerId = requesterPeerId,
                requesterNoisePublicKey = requesterNoise,
                requesterSigningPublicKey = requesterSigning,
                recipientPeerId = recipientPeerId,
                recipientNoisePublicKey = recipientNoise,
                recipientSigningPublicKey = recipientSigning,
                createdAtMs = createdAtMs,
                expiresAtMs = expiresAtMs,
                capabilities = capabilities,
                proofMethod = method,
                nonce = nonce,
                transcriptSha256 = transcriptHash,
                signature = signature
            )
        } catch (_: Exception) {
            // Reader's require failures and any other exception all become null, so callers get a
            // single failure signal.
            return null
        }
    }

    private fun encodeUnsigned(message: TrustControlMessage): ByteArray {
        // Sized to the exact body, so a 15-byte requestId leaves offset at 230 and fails the check
        // in result.
        val out = ByteArray(UNSIGNED_BYTES)
        val writer = Writer(out)
        writer.u8(MAGIC_1)
        writer.u8(MAGIC_2)
        writer.u8(VERSION)
        writer.u8(message.kind.code)
        writer.u8(message.actorRole.code)
        writer.bytes(message.requestId)
        writer.bytes(message.requesterPeerId)
        writer.bytes(message.requesterNoisePublicKey)
        writer.bytes(message.requesterSigningPublicKey)
        writer.bytes(message.recipientPeerId)
        writer.bytes(message.recipientNoisePublicKey)
        writer.bytes(message.recipientSigningPublicKey)
        writer.i64(message.createdAtMs)
        writer.i64(message.expiresAtMs)
        // Each capability sets its own bit, but only the low 8 bits survive the u8 write.
        val capabilityMask = message.capabilities.fold(0) { acc, capability ->
            acc or (1 shl capability.bit)
        }
        writer.u8(capabilityMask)
        writer.u8(message.proofMethod.code)
        writer.bytes(message.nonce)
        writer.bytes(message.transcriptSha256)
        return writer.result()
    }

    private class Writer(private val data: ByteArray) {
        private var offset = 0

        fun u8(value: Int) {
            data[offset++] = value.toByte()
        }

        fun i64(value: Long) {
            // Writes most significant byte first, so 1L becomes seven zero bytes followed by 0x01.
            for (shift in 56 downTo 0 step 8) {
                u8((value ushr shift).toInt())
            }
        }

        fun bytes(value: ByteArray) {
            value.copyInto(data, offset)
            offset += value.size
        }

        fun result(): ByteArray {
            require(offset == data.size)
            return data
        }
    }

    private class Reader(private val data: ByteArray) {
        private var offset = 0

        fun remaining(): Int = data.size - offset

        fun u8(): Int {
            require(offset < data.size)
            // Masking with 0xFF yields 0..255, so byte 0xC8 reads as 200 instead of -56 and
            // matches the unsigned codes written.
            return data[offset++].toInt() and 0xFF
        }

        fun i64(): Long {
            var value = 0L
            repeat(8) {
                // Mirrors Writer.i64, and the eight shifts rebuild all 64 bits, so negative values
                // round-trip.
                value = (value shl 8) or u8().toLong()
            }
            return value
        }

        fun bytes(count: Int): ByteArray {
            // Throws when fewer than count bytes remain, and decode turns that into null.
            require(count in 0..remaining())
            val start = offset
            offset += count
            return data.copyOfRange(start, start + count)
        }
    }
}
