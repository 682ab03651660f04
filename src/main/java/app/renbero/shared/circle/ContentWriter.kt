/*
 * Serializes fields big-endian into a buffer whose size is fixed at construction, advancing an
 * offset. result succeeds only when the writes have filled that buffer exactly.
 */
package app.renbero.shared.circle

internal class ContentWriter(size: Int) {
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
        repeat(4) { index ->
            u8((value ushr (24 - index * 8)) and 0xFF)
        }
    }

    /**
     * Shifts by 56, 48 and so on down to 0, most significant byte first; for example, 258 becomes
     * six zero bytes and then 0x01 0x02.
     */
    fun i64(value: Long) {
        require(value >= 0)
        repeat(8) { index -> u8(((value ushr (56 - index * 8)) and 0xFF).toInt()) }
    }

    fun bytes(value: ByteArray) {
        // copyInto throws if the array does not fit in the space left.
        value.copyInto(data, destinationOffset = offset)
        offset += value.size
    }

    fun result(): ByteArray {
        // Hands back the backing array itself.
        require(offset == data.size)
        return data
    }
}
