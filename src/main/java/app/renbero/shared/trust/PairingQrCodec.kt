/*
 * Encodes a pairing payload as a fixed 121-byte big-endian header followed by a UTF-8 display name
 * whose length is stored in one byte. Decoding mirrors encode field by field. It returns null
 * instead of throwing on malformed input: wrong magic or version, an unknown platform code, an
 * empty or unknown capability mask, an empty name, trailing or missing bytes, or invalid UTF-8.
 */
package app.renbero.shared.trust

// Binary codec for the pairing QR payload (format version 1).
object PairingQrCodec {
    private const val VERSION = 1
    private const val MAGIC_1 = 0x43
    private const val MAGIC_2 = 0x50
    private const val FIXED_BYTES = 2 + 1 + 16 + 16 + 32 + 32 + 1 + 8 + 8 + 4 + 1

    fun encode(payload: PairingQrPayload): ByteArray {
        val name = payload.displayName.encodeToByteArray()
        val writer = Writer(ByteArray(FIXED_BYTES + name.size))
        writer.u8(MAGIC_1); writer.u8(MAGIC_2); writer.u8(VERSION)
        writer.bytes(payload.challenge)
        writer.bytes(payload.deviceSerial.copyBytes())
        writer.bytes(payload.deviceSigningPublicKey)
        writer.bytes(payload.deviceNoisePublicKey)
        writer.u8(payload.platform.code)
        writer.i64(payload.createdAtMs)
        writer.i64(payload.expiresAtMs)
        // Folds the capabilities into a bitmask; TEXT and CIRCLES give 1 or 4 = 5.
        writer.i32(payload.capabilities.fold(0) { mask, capability -> mask or (1 shl capability.bit) })
        writer.u8(name.size)
        writer.bytes(name)
        return writer.result()
    }

    fun decode(raw: ByteArray): PairingQrPayload? {
        return try {
            // This check only guarantees the fixed header; the name length is checked later.
            if (raw.size < FIXED_BYTES) return null
            val reader = Reader(raw)
            if (reader.u8() != MAGIC_1 || reader.u8() != MAGIC_2 || reader.u8() != VERSION) return null
            val challenge = reader.bytes(16)
            val serial = DeviceSerial(reader.bytes(16))
            val signingKey = reader.bytes(32)
            val noiseKey = reader.bytes(32)
            val platformCode = reader.u8()
            val platform = PairingPlatform.entries.firstOrNull { it.code == platformCode } ?: return null
            val createdAt = reader.i64()
            val expiresAt = reader.i64()
            val mask = reader.i32()
            // known is the union of all defined bits, which for bits 0 through 5 is 63.
            val known = PairingCapability.entries.fold(0) { acc, cap -> acc or (1 shl cap.bit) }
            // An empty mask or any unknown bit rejects the payload.
            if (mask == 0 || mask and known.inv() != 0) return null
            // LinkedHashSet keeps the capabilities in enum declaration order.
            val capabilities = PairingCapability.entries
                .filterTo(LinkedHashSet()) { mask and (1 shl it.bit) != 0 }
            val nameLength = reader.u8()
            // The name must use exactly the remaining bytes, so trailing data or a truncated name
            // rejects the payload.
            if (nameLength == 0 || reader.remaining() != nameLength) return null
            val displayName = reader.bytes(nameLength).decodeToString(throwOnInvalidSequence = true)
            PairingQrPayload(challenge, serial, signingKey, noiseKey, platform, createdAt, expiresAt, capabilities, displayName)
        } catch (_: Exception) {
            // Reader bounds failures, bad serial sizes and invalid UTF-8 all end here as null.
            null
        }
    }

    private class Writer(private val data: ByteArray) {
        private var offset = 0
        fun u8(value: Int) { data[offset++] = value.toByte() }
        /**
         * Passes each shifted int straight to u8, which keeps only the low byte.
         */
        fun i32(value: Int) { repeat(4) { u8(value ushr (24 - it * 8)) } }
        fun i64(value: Long) { repeat(8) { u8((value ushr (56 - it * 8)).toInt()) } }
        fun bytes(value: ByteArray) { value.copyInto(data, offset); offset += value.size }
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
            return data[offset++].toInt() and 0xff
        }
        /**
         * Reassembles the four bytes most significant first, the inverse of Writer.i32.
         */
        fun i32(): Int = (u8() shl 24) or (u8() shl 16) or (u8() shl 8) or u8()
        fun i64(): Long = (0 until 8).fold(0L) { acc, _ -> (acc shl 8) or u8().toLong() }
        fun bytes(count: Int): ByteArray {
            require(count >= 0 && count <= remaining())
            return data.copyOfRange(offset, offset + count).also { offset += count }
        }
    }
}
