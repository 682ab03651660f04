/*
 * Serializes join requests in one fixed field order behind a three-byte prefix. The variants
 * differ only in the trailing signatures: none for device signing, the device signature for root
 * signing, and both for the full form. decode accepts only the full form and returns null rather
 * than throwing on malformed bytes.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

/**
 * Semantic join-request bytes.
 * DEVICE excludes both signatures; ROOT excludes the root signature.
 */
object CircleJoinRequestCodec {
    /**
     * decode rejects any input that does not begin with exactly these three bytes.
     */
    private val MAGIC = byteArrayOf('C'.code.toByte(), 'J'.code.toByte(), 1)

    fun encodeForDeviceSigning(request: CircleJoinRequest): ByteArray = encode(request, 0)
    fun encodeForRootSigning(request: CircleJoinRequest): ByteArray = encode(request, 1)

    /**
     * The full form needs both 64-byte signatures, so encoding a request that is not fully signed
     * throws IllegalArgumentException.
     */
    fun encode(request: CircleJoinRequest): ByteArray {
        require(request.copyDeviceSignature().size == 64)
        require(request.copyRootSignature().size == 64)
        return encode(request, 2)
    }

    fun decode(raw: ByteArray): CircleJoinRequest? {
        return try {
            val reader = CircleInviteReader(raw)
            if (!reader.bytes(3).contentEquals(MAGIC)) return null
            val request = CircleJoinRequest(
                CircleId(reader.bytes(16)),
                reader.bytes(32),
                reader.bytes(32),
                DeviceSerial(reader.bytes(16)),
                reader.bytes(32),
                reader.bytes(32),
                CircleRole.fromWire(reader.u8()) ?: return null,
                reader.i64(),
                reader.bytes(16),
                reader.bytes(64),
                reader.bytes(64),
            )
            // Trailing bytes after the root signature reject the whole input.
            if (!reader.isAtEnd()) null else request
        } catch (_: IllegalArgumentException) {
            null
        } catch (_: IndexOutOfBoundsException) {
            null
        }
    }

    private fun encode(
        request: CircleJoinRequest,
        signatures: Int,
    ): ByteArray = CircleInviteWriter().run {
        bytes(MAGIC)
        bytes(request.circleId.copyBytes())
        bytes(request.copyInviteHash())
        bytes(request.copyRootSigningPublicKey())
        bytes(request.deviceSerial.copyBytes())
        bytes(request.copyDeviceSigningPublicKey())
        bytes(request.copyDeviceNoisePublicKey())
        u8(request.requestedRole.wire)
        i64(request.requestedAtMs)
        bytes(request.copyChallenge())
        // The thresholds make each variant a prefix of the next, so the device-signed bytes sit
        // inside the root-signed bytes.
        if (signatures >= 1) bytes(request.copyDeviceSignature())
        if (signatures >= 2) bytes(request.copyRootSignature())
        result()
    }
}
