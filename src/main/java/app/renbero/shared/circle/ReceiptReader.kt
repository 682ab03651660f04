/*
 * Reads single bytes, big-endian 64-bit values and raw byte runs from an array in order.
 * Truncation and negative 64-bit values fail through require.
 */
package app.renbero.shared.circle

internal class ReceiptReader(private val value: ByteArray) {
    private var offset = 0

    fun u8(): Int {
        require(offset < value.size)
        return value[offset++].toInt() and 0xff
    }

    fun i64(): Long {
        var result = 0L
        repeat(8) { result = (result shl 8) or u8().toLong() }
        // A leading byte of 0x80 or more sets the sign bit and is rejected.
        require(result >= 0)
        return result
    }

    fun bytes(count: Int): ByteArray {
        require(count >= 0 && offset + count <= value.size)
        return value.copyOfRange(offset, offset + count).also { offset += count }
    }

    /**
     * Holds once the cursor has reached the array end.
     */
    val isAtEnd: Boolean
        get() = offset == value.size
}
