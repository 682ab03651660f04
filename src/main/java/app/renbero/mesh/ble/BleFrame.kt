package app.renbero.mesh.ble

/**
 * Framing for mesh packets larger than one ATT value (~MTU − 3 bytes).
 * Wire format: MAGIC | VERSION | frame_id(4) | index(2) | total(2) | chunk
 */
internal data class BleFrame(
    val frameId: Int,
    val index: Int,
    val total: Int,
    val chunk: ByteArray
)
