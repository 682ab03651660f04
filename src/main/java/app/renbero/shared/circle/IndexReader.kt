/*
 * Reads big-endian fields in sequence from a byte array, with every read moving one cursor
 * forward. Running out of bytes or decoding a value that does not fit its signed type fails
 * through require.
 */
package app.renbero.shared.circle

internal class IndexReader(private val data: ByteArray) {
    private var offset = 0

    fun u8(): Int {
        require(offset < data.size)
        return data[offset++].toInt() and 0xFF
    }

    /**
     * Bytes 0x01 0x02 give (1 shl 8) or 2 = 258.
     */
    fun u16(): Int = (u8() shl 8) or u8()

    fun u32(): Int {
        val value = (u8().toLong() shl 24) or (u8().toLong() shl 16) or
            (u8().toLong() shl 8) or u8().toLong()
        require(value <= Int.MAX_VALUE)
        return value.toInt()
    }

    /**
     * A first byte of 0x80 or above would make the result negative, so require rejects it.
     */
    fun i64(): Long {
        var value = 0L
        repeat(8) { value = (value shl 8) or u8().toLong() }
        require(value >= 0)
        return value
    }

    fun bytes(count: Int): ByteArray {
        require(count >= 0 && offset + count <= data.size)
        return data.copyOfRange(offset, offset + count).also { offset += count }
    }

    /**
     * Lets a parse confirm that no bytes follow the last field.
     */
    val isAtEnd: Boolean get() = offset == data.size
}
