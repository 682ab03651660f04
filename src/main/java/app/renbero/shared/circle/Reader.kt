/*
 * Decodes big-endian fields from a byte array with a single advancing offset. Failed checks carry
 * messages naming a truncated frame or a negative integer.
 */
package app.renbero.shared.circle

internal class Reader(private val data: ByteArray) {
    private var offset = 0

    fun u8(): Int {
        require(offset < data.size) { "truncated circle frame" }
        return data[offset++].toInt() and 0xff
    }

    /**
     * Two bytes combine high byte first, so 0xFF 0xFF yields 65535.
     */
    fun u16(): Int = (u8() shl 8) or u8()

    fun i64(): Long {
        var value = 0L
        repeat(8) { value = (value shl 8) or u8().toLong() }
        // All eight bytes are used, so a top byte of 0x80 or higher yields a negative Long and is
        // refused here.
        require(value >= 0) { "negative circle integer" }
        return value
    }

    fun bytes(count: Int): ByteArray {
        require(count >= 0 && offset + count <= data.size) { "truncated circle frame" }
        return data.copyOfRange(offset, offset + count).also { offset += count }
    }

    /**
     * Compares against the full array size, so a parse can reject leftover bytes.
     */
    val isAtEnd: Boolean
        get() = offset == data.size
}
