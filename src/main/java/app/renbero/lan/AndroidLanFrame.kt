/*
 * Holds one LAN frame: a type, an 8-byte source peer id and a payload of at most 64 KiB, all
 * checked on construction.
 */
package app.renbero.lan

data class AndroidLanFrame(
    val type: AndroidLanFrameType,
    val sourcePeerId: ByteArray,
    val payload: ByteArray,
) {
    init {
        require(sourcePeerId.size == PEER_ID_BYTES)
        require(payload.size <= MAX_PAYLOAD_BYTES)
    }

    companion object {
        const val PEER_ID_BYTES: Int = 8
        const val MAX_PAYLOAD_BYTES: Int = 64 * 1024
    }
}
