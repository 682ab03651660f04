/*
 * Appends bytes to a growable list, so no size is fixed up front. i64 writes big-endian, and
 * result builds a new array from the list on each call.
 */
package app.renbero.shared.circle

internal class ReceiptWriter {
    private val value = mutableListOf<Byte>()

    fun u8(input: Int) {
        require(input in 0..255)
        value.add(input.toByte())
    }

    fun i64(input: Long) {
        require(input >= 0)
        repeat(8) { index ->
            u8(((input ushr (56 - index * 8)) and 0xff).toInt())
        }
    }

    fun bytes(input: ByteArray) {
        value.addAll(input.toList())
    }

    /**
     * Calling this again after more writes includes those bytes too.
     */
    fun result(): ByteArray = value.toByteArray()
}
