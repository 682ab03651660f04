/*
 * Reads raw byte runs and big-endian non-negative 64-bit values from an array with one cursor. The
 * bytes call does the bounds check for both kinds of read.
 */
package app.renbero.shared.circle

internal class RequestReader(private val value: ByteArray) {
    private var offset = 0

    fun bytes(count: Int): ByteArray {
        require(count >= 0 && offset + count <= value.size)
        return value.copyOfRange(offset, offset + count).also { offset += count }
    }

    fun i64(): Long {
        var result = 0L
        repeat(8) {
            // Each byte is masked with 0xff so a negative Byte adds only its low eight bits.
            result = (result shl 8) or (bytes(1)[0].toLong() and 0xff)
        }
        require(result >= 0)
        return result
    }

    val isAtEnd: Boolean
        get() = offset == value.size
}
