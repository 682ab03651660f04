package app.renbero.shared.circle

/**
 * Fills a fixed-size array with big-endian fields through an advancing offset. result checks that
 * the whole array was written.
 */
internal class Writer(size: Int) {
    private var offset = 0
    private val data = ByteArray(size)

    fun u8(value: Int) {
        require(value in 0..255)
        data[offset++] = value.toByte()
    }

    fun u16(value: Int) {
        require(value in 0..65_535)
        u8(value ushr 8)
        u8(value and 0xFF)
    }

    fun i64(value: Long) {
        // Each byte passes through u8, so the offset advances by eight.
        repeat(8) { index -> u8(((value ushr (56 - index * 8)) and 0xff).toInt()) }
    }

    fun bytes(value: ByteArray) {
        value.copyInto(data, destinationOffset = offset)
        offset += value.size
    }

    fun result(): ByteArray {
        // Returns the internal array only once every byte has been written.
        require(offset == data.size)
        return data
    }
}
