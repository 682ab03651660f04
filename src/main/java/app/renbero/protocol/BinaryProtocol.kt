/*
 * Converts packets to and from a big-endian byte layout. The layout starts with a 22-byte fixed
 * part: version, type code, ttl, 8-byte timestamp, flags, 2-byte payload length and 8-byte sender
 * id. An optional recipient id, the payload and an optional 64-byte signature follow. The flags
 * byte records which optional parts are present, and decode uses it with the length field to
 * demand an exact total size, so encode and decode must keep the same field order.
 */
package app.renbero.protocol

import java.nio.ByteBuffer
import java.nio.ByteOrder

object BinaryProtocol {

    fun encode(packet: RenbeRoPacket): ByteArray {
        // Only the current version is written, although the packet class itself accepts any byte
        // value.
        require(packet.version == RenbeRoPacket.VERSION) { "unsupported version ${packet.version}" }
        // The length goes out as an unsigned 16-bit field; e.g. a 40000-byte payload is stored as
        // a negative short and read back as 40000 through decode's 0xFFFF mask.
        require(packet.payload.size <= 0xFFFF)
        val hasRecipient = packet.recipientId != null
        val hasSignature = packet.signature != null
        var flags = 0
        if (hasRecipient) flags = flags or 0x01
        if (hasSignature) flags = flags or 0x02
        // Exact frame size, e.g. with a recipient, a 100-byte payload and a signature: 22 + 8 +
        // 100 + 64 = 194 bytes.
        val total = FIXED_HEADER_SIZE +
            (if (hasRecipient) RenbeRoPacket.ID_SIZE else 0) +
            packet.payload.size +
            (if (hasSignature) RenbeRoPacket.SIGNATURE_SIZE else 0)
        val buf = ByteBuffer.allocate(total).order(ByteOrder.BIG_ENDIAN)
        buf.put(packet.version.toByte())
        buf.put(packet.type.code.toByte())
        buf.put(packet.ttl.toByte())
        buf.putLong(packet.timestampMs)
        buf.put(flags.toByte())
        buf.putShort(packet.payload.size.toShort())
        buf.put(packet.senderId)
        packet.recipientId?.let { buf.put(it) }
        buf.put(packet.payload)
        packet.signature?.let { buf.put(it) }
        return buf.array()
    }

    /** Bytes to sign: the packet encoded with `ttl` zeroed and signature omitted. */
    fun encodeForSigning(packet: RenbeRoPacket): ByteArray =
        encode(packet.copy(ttl = 0, signature = null))

    fun decode(raw: ByteArray): RenbeRoPacket? {
        if (raw.size < FIXED_HEADER_SIZE) return null
        return try {
            val buf = ByteBuffer.wrap(raw).order(ByteOrder.BIG_ENDIAN)
            val version = buf.get().toInt() and 0xFF
            if (version != RenbeRoPacket.VERSION) return null
            val type = PacketType.fromCode(buf.get().toInt() and 0xFF) ?: return null
            val ttl = buf.get().toInt() and 0xFF
            val timestampMs = buf.getLong()
            val flags = buf.get().toInt() and 0xFF
            // Any bit other than 0x01 and 0x02 makes the frame invalid.
            if (flags and 0xFC != 0) return null
            val payloadLength = buf.getShort().toInt() and 0xFFFF
            val hasRecipient = PacketFlags.hasRecipient(flags)
            val hasSignature = PacketFlags.hasSignature(flags)
            val expectedSize = FIXED_HEADER_SIZE +
                (if (hasRecipient) RenbeRoPacket.ID_SIZE else 0) +
                payloadLength +
                (if (hasSignature) RenbeRoPacket.SIGNATURE_SIZE else 0)
            // Trailing or missing bytes make the frame invalid, so the fixed-size reads below
            // cannot run past the end.
            if (raw.size != expectedSize) return null
            val senderId = ByteArray(RenbeRoPacket.ID_SIZE).also { buf.get(it) }
            val recipientId = if (hasRecipient) {
                ByteArray(RenbeRoPacket.ID_SIZE).also { buf.get(it) }
            } else {
                null
            }
            val payload = ByteArray(payloadLength).also { buf.get(it) }
            val signature = if (hasSignature) {
                ByteArray(RenbeRoPacket.SIGNATURE_SIZE).also { buf.get(it) }
            } else {
                null
            }
            RenbeRoPacket(
                version = version,
                type = type,
                ttl = ttl,
                timestampMs = timestampMs,
                senderId = senderId,
                recipientId = recipientId,
                payload = payload,
                signature = signature,
            )
        } catch (e: Exception) {
            // Any other read or construction failure, such as a field rejected by the packet's own
            // checks, becomes null, so callers get either a valid packet or null.
            null
        }
    }

    private const val FIXED_HEADER_SIZE = 22
}
