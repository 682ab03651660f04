/*
 * Parses big-endian unsigned fields in order from a byte array, each read advancing one shared
 * offset. A read past the end or a value out of range fails through require with
 * IllegalArgumentException.
 */
package app.renbero.shared.circle

internal class ContentReader(private val data: ByteArray) {
    private var offset = 0

    fun u8(): Int {
        require(offset < data.size)
        return data[offset++].toInt() and 0xFF
    }

    fun u16(): Int = (u8() shl 8) or u8()

    /**
     * The value is assembled in a Long, so a first byte of 0x80 or above is caught and rejected
     * rather than turning into a negative Int.
     */
    fun u32(): Int {
        val value = (u8().toLong() shl 24) or (u8().toLong() shl 16) or
            (u8().toLong() shl 8) or u8().toLong()
        require(value <= Int.MAX_VALUE)
        return value.toInt()
    }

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
     * True only once every byte is consumed, which lets a parse reject trailing data.
     */
    val isAtEnd: Boolean get() = offset == data.size
}
