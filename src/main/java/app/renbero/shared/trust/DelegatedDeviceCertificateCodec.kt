/*
 * Converts certificates to and from a fixed big-endian binary layout. The layout is a three-byte
 * header, a 16-byte serial, a 32-byte root id, two 32-byte keys, two 8-byte timestamps, a 4-byte
 * permission mask and an optional 64-byte signature. The unsigned form is the exact input that the
 * issuer signs. decode accepts only the signed form and returns null on any structural or
 * validation failure.
 */
package app.renbero.shared.trust

object DelegatedDeviceCertificateCodec {
    private const val MAGIC_1 = 0x43 // C
    private const val MAGIC_2 = 0x44 // D
    private const val VERSION = 1
    /**
     * 3+16+32+32+32+8+8+4 = 135 bytes of body, and adding the 64-byte signature gives 199.
     */
    private const val SIGNED_BYTES = 199
    private const val UNSIGNED_BYTES = 135

    fun encodeForSigning(certificate: DelegatedDeviceCertificate): ByteArray =
        encode(certificate, includeSignature = false)

    fun encode(certificate: DelegatedDeviceCertificate): ByteArray {
        // The public encode only produces signed bytes; encodeForSigning is the route for unsigned
        // bodies.
        require(certificate.signature.size == DEVICE_CERT_SIGNATURE_BYTES) { "signed certificate required" }
        return encode(certificate, includeSignature = true)
    }

    fun decode(raw: ByteArray): DelegatedDeviceCertificate? {
        // The exact length check guarantees every Reader read below stays within the array.
        if (raw.size != SIGNED_BYTES) return null
        return try {
            val reader = Reader(raw)
            // The checks short-circuit, so a wrong first byte stops the reading before the later
            // bytes are read.
            if (reader.u8() != MAGIC_1 || reader.u8() != MAGIC_2 || reader.u8() != VERSION) return null
            val serial = DeviceSerial(reader.bytes(DEVICE_SERIAL_BYTES))
            val rootId = reader.bytes(ROOT_ID_BYTES)
            val signingKey = reader.bytes(DEVICE_PUBLIC_KEY_BYTES)
            val noiseKey = reader.bytes(DEVICE_PUBLIC_KEY_BYTES)
            val issuedAt = reader.i64()
            val expiresAt = reader.i64()
            val rawPermissions = reader.i32()
            // With the current seven permissions, bits 0 to 6 give a mask of 0x7F.
            val knownMask = DevicePermission.entries.fold(0) { mask, p -> mask or (1 shl p.bit) }
            // A mask of zero, or one with an unknown bit such as 0x80, is rejected rather than
            // silently dropped.
            if (rawPermissions == 0 || rawPermissions and knownMask.inv() != 0) return null
            val permissions = DevicePermission.entries
                .filter { rawPermissions and (1 shl it.bit) != 0 }
                .toSet()
            val signature = reader.bytes(DEVICE_CERT_SIGNATURE_BYTES)
            DelegatedDeviceCertificate(
                serial, rootId, signingKey, noiseKey, issuedAt, expiresAt, permissions, signature,
            )
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private fun encode(certificate: DelegatedDeviceCertificate, includeSignature: Boolean): ByteArray {
        // The buffer is sized exactly, so result() fails if the written fields do not fill it.
        val writer = Writer(if (includeSignature) SIGNED_BYTES else UNSIGNED_BYTES)
        writer.u8(MAGIC_1); writer.u8(MAGIC_2); writer.u8(VERSION)
        writer.bytes(certificate.serial.copyBytes()); writer.bytes(certificate.rootIdentityId)
        writer.bytes(certificate.deviceSigningPublicKey); writer.bytes(certificate.deviceNoisePublicKey)
        writer.i64(certificate.issuedAtMs); writer.i64(certificate.expiresAtMs)
        var mask = 0
        for (permission in certificate.permissions) {
            mask = mask or (1 shl permission.bit)
        }
        writer.i32(mask)
        if (includeSignature) writer.bytes(certificate.signature)
        return writer.result()
    }

    private class Writer(size: Int) {
        private val data = ByteArray(size)
        private var offset = 0
        fun u8(value: Int) { data[offset++] = value.toByte() }
        /**
         * The value is written most significant byte first, with shifts of 24, 16, 8 and 0; toByte
         * keeps the low eight bits of each.
         */
        fun i32(value: Int) { repeat(4) { u8(value ushr (24 - it * 8)) } }
        fun i64(value: Long) { repeat(8) { u8((value ushr (56 - it * 8)).toInt()) } }
        fun bytes(value: ByteArray) { value.copyInto(data, offset); offset += value.size }
        fun result(): ByteArray { require(offset == data.size); return data }
    }

    private class Reader(private val data: ByteArray) {
        private var offset = 0
        /**
         * Masking with 0xFF reads each byte as unsigned, 0 to 255, so it cannot sign-extend into
         * the bits shifted in later.
         */
        fun u8(): Int = data[offset++].toInt() and 0xFF
        fun i32(): Int = (u8() shl 24) or (u8() shl 16) or (u8() shl 8) or u8()
        fun i64(): Long {
            var value = 0L
            repeat(8) { value = (value shl 8) or u8().toLong() }
            return value
        }
        fun bytes(count: Int): ByteArray {
            return data.copyOfRange(offset, offset + count).also { offset += count }
        }
    }
}
