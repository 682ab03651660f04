/*
 * Writes big-endian fields into a preallocated array of the requested length. The caller must
 * write exactly that many bytes before calling result.
 */
package app.renbero.shared.circle

internal class IndexWriter(size: Int) {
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

    fun u32(value: Int) {
        require(value >= 0)
        // Shifting by 24, 16, 8 and 0 emits the four bytes most significant first.
        repeat(4) { index -> u8((value ushr (24 - index * 8)) and 0xFF) }
    }

    fun i64(value: Long) {
        require(value >= 0)
        repeat(8) { index -> u8((value ushr (56 - index * 8)).toInt() and 0xFF) }
    }

    fun bytes(value: ByteArray) {
        // Throws if the array overruns the remaining capacity.
        value.copyInto(data, destinationOffset = offset)
        offset += value.size
    }

    fun result(): ByteArray {
        require(offset == data.size)
        return data
    }
}
