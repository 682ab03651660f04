/*
 * Appends bytes to a growing buffer: u8 accepts only 0..255, i64 writes a non-negative value as
 * eight big-endian bytes, and bytes appends raw input.
 */
package app.renbero.shared.circle

internal class CircleInviteWriter {
    private val value = mutableListOf<Byte>()

    fun u8(input: Int) {
        require(input in 0..0xff)
        value += input.toByte()
    }

    fun i64(input: Long) {
        require(input >= 0)
        repeat(8) { index ->
            val shift = (7 - index) * 8
            value += ((input ushr shift) and 0xff).toByte()
        }
    }

    fun bytes(input: ByteArray) {
        value += input.toList()
    }

    fun result() = value.toByteArray()
}
