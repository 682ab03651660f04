package app.renbero.store

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Sync frame layout: `[version:1][since:8]`. */
object SyncCodec {
    const val VERSION = 1
    private const val FRAME_LEN = 1 + 8

    /** Builds a sync-request body. */
    fun encodeRequest(sinceMs: Long): ByteArray {
        // Always 9 bytes: one version byte, then sinceMs as a big-endian 64-bit value.
        val buf = ByteBuffer.allocate(FRAME_LEN).order(ByteOrder.BIG_ENDIAN)
        buf.put(VERSION.toByte())
        buf.putLong(sinceMs)
        return buf.array()
    }

    /**
     * Decodes a sync-request payload into the since-timestamp, or null when the
     * frame is malformed or from an unknown version.
     */
    fun decodeRequest(payload: ByteArray): Long? {
        // Longer payloads are accepted; bytes after the first nine are ignored.
        if (payload.size < FRAME_LEN) return null
        if ((payload[0].toInt() and 0xFF) != VERSION) return null
        // Reads bytes 1..8 with the same byte order as encodeRequest.
        return ByteBuffer.wrap(payload, 1, 8).order(ByteOrder.BIG_ENDIAN).long
    }
}
