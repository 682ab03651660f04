/*
 * Carries a payload larger than 469 bytes as up to 32 FRAGMENT packets. Each fragment payload is a
 * 14-byte header (8-byte fragment id, index, total, original type code, reserved zero byte)
 * followed by one chunk. split produces these packets, and decodePayload parses a received
 * fragment payload back into its header and chunk. joinChunks concatenates the chunks once the
 * caller has collected and ordered them.
 */
package app.renbero.protocol

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.SecureRandom

/** Splits oversized payloads into fragment packets and joins their chunks. */
object FragmentCodec {
    private val random = SecureRandom()

    /**
     * split gives every fragment of one payload this same random id unless the caller passes one.
     */
    fun newFragmentId(): ByteArray = ByteArray(8).also { random.nextBytes(it) }

    fun needsFragmentation(payload: ByteArray): Boolean = payload.size > 469

    fun encodePayload(header: FragmentHeader): ByteArray {
        require(header.fragmentId.size == 8)
        // Index and total are written as 16-bit fields but limited here to 32 fragments.
        require(header.index in 0 until header.total)
        require(header.total in 1..32)
        require(header.chunk.size <= 469)
        val buf = ByteBuffer.allocate(14 + header.chunk.size)
            .order(ByteOrder.BIG_ENDIAN)
        buf.put(header.fragmentId)
        buf.putShort(header.index.toShort())
        buf.putShort(header.total.toShort())
        buf.put(header.originalType.code.toByte())
        buf.put(0)
        buf.put(header.chunk)
        return buf.array()
    }

    fun decodePayload(payload: ByteArray): FragmentHeader? {
        if (payload.size < 14) return null
        return try {
            val buf = ByteBuffer.wrap(payload).order(ByteOrder.BIG_ENDIAN)
            val fragmentId = ByteArray(8).also { buf.get(it) }
            val index = buf.short.toInt() and 0xFFFF
            val total = buf.short.toInt() and 0xFFFF
            val originalType = PacketType.fromCode(buf.get().toInt() and 0xFF) ?: return null
            val reserved = buf.get().toInt() and 0xFF
            // Mirrors encodePayload's checks, so a nonzero reserved byte or an out-of-range index
            // or total is rejected.
            if (reserved != 0 || total == 0 || total > 32 || index >= total) return null
            // A fragment may not wrap another fragment.
            if (originalType == PacketType.FRAGMENT) return null
            val chunk = ByteArray(buf.remaining()).also { buf.get(it) }
            if (chunk.size > 469) return null
            FragmentHeader(fragmentId, index, total, originalType, chunk)
        } catch (e: Exception) {
            null
        }
    }

    fun split(packet: RenbeRoPacket, fragmentId: ByteArray = newFragmentId()): List<RenbeRoPacket> {
        if (!needsFragmentation(packet.payload)) return listOf(packet)
        require(fragmentId.size == 8)
        // E.g. 1000 bytes become chunks of 469, 469 and 62, so total is 3; the largest payload
        // that fits is 32 × 469 = 15008 bytes.
        val chunks = packet.payload.asList().chunked(469).map { it.toByteArray() }
        val total = chunks.size
        require(total <= 32) {
            "payload needs $total fragments > MAX_TOTAL_FRAGMENTS=32"
        }
        return chunks.mapIndexed { index, chunk ->
            val header = FragmentHeader(
                fragmentId,
                index,
                total,
                packet.type,
                chunk,
            )
            // Each fragment keeps the original sender, recipient, ttl and timestamp; only type and
            // payload change.
            packet.copy(
                type = PacketType.FRAGMENT,
                payload = encodePayload(header),
            )
        }
    }

    fun joinChunks(chunks: List<ByteArray>): ByteArray {
        // Chunks are joined in list order without checking indexes or count, so the caller must
        // pass them sorted by index; an empty list gives an empty array.
        val out = ByteArray(chunks.sumOf { it.size })
        var offset = 0
        for (chunk in chunks) {
            chunk.copyInto(out, offset)
            offset += chunk.size
        }
        return out
    }
}
