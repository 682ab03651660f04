/*
 * Gathers raw bytes and big-endian 64-bit values into a growable list. result converts that list
 * into a fresh array.
 */
package app.renbero.shared.circle

internal class RequestWriter {
    private val value = mutableListOf<Byte>()

    fun bytes(input: ByteArray) {
        value.addAll(input.toList())
    }

    fun i64(input: Long) {
        require(input >= 0)
        repeat(8) { index ->
            value.add(((input ushr (56 - index * 8)) and 0xff).toInt().toByte())
        }
    }

    fun result(): ByteArray = value.toByteArray()
}
