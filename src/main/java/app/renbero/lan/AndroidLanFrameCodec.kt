/*
 * Turns frames into bytes as a 4-byte length prefix, an 18-byte header and the payload, and parses
 * them back with strict checks. write locks the output stream so that frames sent from different
 * threads do not interleave. read pulls in one whole frame before decoding it, so a bad header
 * fails without reading into the next frame.
 */
package app.renbero.lan

import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.DataOutputStream

object AndroidLanFrameCodec {
    private val magic = byteArrayOf('C'.code.toByte(), 'O'.code.toByte(), 'L'.code.toByte(), 'N'.code.toByte())
    private const val VERSION = 1
    // magic (4) + version (1) + type (1) + source peer id (8) + payload length (4)
    private const val HEADER_BYTES = 18
    /**
     * This is the largest accepted length prefix: 18 + 65536 = 65554 bytes.
     */
    private const val MAX_FRAME_BYTES = HEADER_BYTES + AndroidLanFrame.MAX_PAYLOAD_BYTES

    fun write(output: DataOutputStream, frame: AndroidLanFrame) {
        // The prefix counts the header and payload but not itself, so a 100-byte payload gives
        // 118.
        val frameSize = HEADER_BYTES + frame.payload.size
        synchronized(output) {
            output.writeInt(frameSize)
            output.write(magic)
            output.writeByte(VERSION)
            output.writeByte(frame.type.code)
            output.write(frame.sourcePeerId)
            output.writeInt(frame.payload.size)
            output.write(frame.payload)
            output.flush()
        }
    }

    fun read(input: DataInputStream): AndroidLanFrame {
        val size = input.readInt()
        // The size is checked before allocating, so a corrupt prefix cannot request an oversized
        // buffer.
        require(size in HEADER_BYTES..MAX_FRAME_BYTES) { "invalid LAN frame size" }
        val frame = ByteArray(size)
        input.readFully(frame)

        val data = DataInputStream(ByteArrayInputStream(frame))
        val frameMagic = ByteArray(magic.size)
        data.readFully(frameMagic)
        require(frameMagic.contentEquals(magic)) { "invalid LAN frame magic" }
        require(data.readUnsignedByte() == VERSION) { "unsupported LAN frame version" }
        // An unknown type code throws IllegalArgumentException, the same as the require failures.
        val type = AndroidLanFrameType.from(data.readUnsignedByte())
            ?: throw IllegalArgumentException("unknown LAN frame type")
        val sourcePeerId = ByteArray(AndroidLanFrame.PEER_ID_BYTES)
        data.readFully(sourcePeerId)
        val payloadSize = data.readInt()
        // The declared length must equal the bytes left in the frame, so both trailing and missing
        // bytes are rejected.
        require(payloadSize in 0..AndroidLanFrame.MAX_PAYLOAD_BYTES && payloadSize == data.available()) {
            "invalid LAN payload size"
        }
        val payload = ByteArray(payloadSize)
        data.readFully(payload)
        return AndroidLanFrame(type, sourcePeerId, payload)
    }
}
