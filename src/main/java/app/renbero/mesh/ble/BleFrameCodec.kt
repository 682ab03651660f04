/*
 * Splits a packet into header-prefixed frames that each fit one GATT value, and parses such frames
 * back. split works out the chunk size from maxGattValueBytes and builds each frame through
 * encode, but returns a packet that already fits as a plain copy with no header. decode reverses
 * encode and returns null rather than throwing on bad input. isFramed looks only at the first
 * byte, which is how callers tell framed data from raw data.
 */
package app.renbero.mesh.ble

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.SecureRandom

internal object BleFrameCodec {
    const val MAGIC: Int = 0x7E
    const val VERSION: Int = 1
    /**
     * 1 magic byte + 1 version byte + 4-byte frame id + 2-byte index + 2-byte total = 10.
     */
    const val HEADER_SIZE: Int = 10
    const val MAX_FRAMES: Int = 128
    const val ATT_OVERHEAD: Int = 3
    const val MIN_ATT_MTU: Int = 23

    private val random = SecureRandom()

    /**
     * Raises mtu to at least 23, then subtracts the 3-byte ATT overhead, so mtu 185 gives 182 and
     * mtu 0 gives 20.
     */
    fun maxGattValueBytes(mtu: Int): Int =
        (mtu.coerceAtLeast(MIN_ATT_MTU) - ATT_OVERHEAD).coerceAtLeast(1)

    fun split(packet: ByteArray, mtu: Int, frameId: Int = random.nextInt()): List<ByteArray> {
        val maxValue = maxGattValueBytes(mtu)
        if (packet.size <= maxValue) {
            return listOf(packet.copyOf())
        }
        val maxPayload = maxValue - HEADER_SIZE
        require(maxPayload > 0) { "MTU $mtu leaves no BLE frame payload" }
        // Ceiling division, so for example mtu 185 gives maxPayload 172, and a 400-byte packet
        // needs (400 + 171) / 172 = 3 frames carrying 172, 172 and 56 bytes.
        val total = (packet.size + maxPayload - 1) / maxPayload
        require(total in 1..MAX_FRAMES) { "packet needs $total BLE frames" }
        return buildList(total) {
            for (index in 0 until total) {
                val start = index * maxPayload
                val end = minOf(start + maxPayload, packet.size)
                add(
                    encode(
                        BleFrame(
                            frameId = frameId,
                            index = index,
                            total = total,
                            chunk = packet.copyOfRange(start, end)
                        )
                    )
                )
            }
        }
    }

    fun isFramed(raw: ByteArray): Boolean =
        raw.isNotEmpty() && (raw[0].toInt() and 0xFF) == MAGIC

    fun decode(raw: ByteArray): BleFrame? {
        // A raw value of HEADER_SIZE bytes or fewer has no chunk bytes, so it is rejected before
        // parsing.
        if (!isFramed(raw) || raw.size <= HEADER_SIZE) return null
        return try {
            val buffer = ByteBuffer.wrap(raw).order(ByteOrder.BIG_ENDIAN)
            if ((buffer.get().toInt() and 0xFF) != MAGIC) return null
            if ((buffer.get().toInt() and 0xFF) != VERSION) return null
            val frameId = buffer.int
            // Masking reads the 16-bit index and total as unsigned values.
            val index = buffer.short.toInt() and 0xFFFF
            val total = buffer.short.toInt() and 0xFFFF
            if (total !in 1..MAX_FRAMES || index >= total) return null
            val chunk = ByteArray(buffer.remaining())
            buffer.get(chunk)
            if (chunk.isEmpty()) return null
            BleFrame(frameId = frameId, index = index, total = total, chunk = chunk)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Only split calls this, and split already keeps total in range and every chunk non-empty.
     */
    private fun encode(frame: BleFrame): ByteArray {
        require(frame.total in 1..MAX_FRAMES)
        require(frame.index in 0 until frame.total)
        require(frame.chunk.isNotEmpty())
        return ByteBuffer.allocate(HEADER_SIZE + frame.chunk.size)
            .order(ByteOrder.BIG_ENDIAN)
            .put(MAGIC.toByte())
            .put(VERSION.toByte())
            .putInt(frame.frameId)
            .putShort(frame.index.toShort())
            .putShort(frame.total.toShort())
            .put(frame.chunk)
            .array()
    }
}
