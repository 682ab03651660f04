/*
 * Reads invite bytes front to back by advancing one offset. Each read that would run past the end
 * throws IllegalArgumentException, and CircleInviteCodec.decode turns that into null.
 */
package app.renbero.shared.circle

internal class CircleInviteReader(private val value: ByteArray) {
    private var offset = 0
    fun u8(): Int { require(offset < value.size); return value[offset++].toInt() and 0xFF }
    /**
     * Reads eight bytes big-endian and rejects negative results.
     */
    fun i64(): Long { var out = 0L; repeat(8) { out = (out shl 8) or u8().toLong() }; require(out >= 0L); return out }
    fun bytes(count: Int): ByteArray {
        require(count >= 0 && offset + count <= value.size)
        return value.copyOfRange(offset, offset + count).also { offset += count }
    }
    fun isAtEnd(): Boolean = offset == value.size
}
