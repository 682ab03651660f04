/*
 * Serializes revocation statements into a fixed big-endian layout: two magic bytes, a version
 * byte, root id, root key, device serial and revocation time, optionally followed by the
 * signature. encodeForSigning yields the 91-byte prefix that the issuer signs. encode and decode
 * handle the full 155-byte form, so the signed bytes are exactly the first 91 bytes of the wire
 * form.
 */
package app.renbero.shared.trust

object DeviceRevocationStatementCodec {
    /**
     * 3 + 32 + 32 + 16 + 8 = 91 unsigned bytes, plus a 64-byte signature gives 155.
     */
    private const val SIGNED_BYTES = 155
    private const val UNSIGNED_BYTES = 91
    private const val VERSION = 1
    private const val MAGIC_1 = 0x43
    private const val MAGIC_2 = 0x52

    fun encode(statement: DeviceRevocationStatement): ByteArray {
        require(statement.signature.size == 64) { "signed revocation required" }
        return encode(statement, includeSignature = true)
    }

    fun encodeForSigning(statement: DeviceRevocationStatement): ByteArray =
        encode(statement, includeSignature = false)

    fun decode(raw: ByteArray): DeviceRevocationStatement? {
        // This length check comes first, so the unchecked Reader can never read past the end of
        // the array.
        if (raw.size != SIGNED_BYTES) return null
        return try {
            val reader = Reader(raw)
            if (reader.u8() != MAGIC_1 || reader.u8() != MAGIC_2 || reader.u8() != VERSION) null
            else DeviceRevocationStatement(
                rootIdentityId = reader.bytes(32),
                rootSigningPublicKey = reader.bytes(32),
                deviceSerial = DeviceSerial(reader.bytes(16)),
                revokedAtMs = reader.i64(),
                signature = reader.bytes(64),
            )
        } catch (_: IllegalArgumentException) {
            // Constructor checks reject, for example, a time whose top bit is set, because it
            // decodes as a negative Long.
            null
        }
    }

    private fun encode(
        statement: DeviceRevocationStatement,
        includeSignature: Boolean,
    ): ByteArray {
        val writer = Writer(if (includeSignature) SIGNED_BYTES else UNSIGNED_BYTES)
        writer.u8(MAGIC_1); writer.u8(MAGIC_2); writer.u8(VERSION)
        writer.bytes(statement.rootIdentityId)
        writer.bytes(statement.rootSigningPublicKey)
        writer.bytes(statement.deviceSerial.copyBytes())
        writer.i64(statement.revokedAtMs)
        if (includeSignature) writer.bytes(statement.signature)
        return writer.result()
    }

    private class Writer(size: Int) {
        private val data = ByteArray(size)
        private var offset = 0

        fun u8(value: Int) { data[offset++] = value.toByte() }
        /**
         * Writes the long most significant byte first; u8 keeps only the low 8 bits of each
         * shifted value.
         */
        fun i64(value: Long) { repeat(8) { u8((value ushr (56 - it * 8)).toInt()) } }
        fun bytes(value: ByteArray) {
            value.copyInto(data, offset); offset += value.size
        }
        fun result(): ByteArray = data.also { require(offset == it.size) }
    }

    private class Reader(private val data: ByteArray) {
        private var offset = 0
        fun u8(): Int = data[offset++].toInt() and 0xff
        fun i64(): Long = (0 until 8).fold(0L) { acc, _ -> (acc shl 8) or u8().toLong() }
        fun bytes(count: Int): ByteArray =
            data.copyOfRange(offset, offset + count).also { offset += count }
    }
}
