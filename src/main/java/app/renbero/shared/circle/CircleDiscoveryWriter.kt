/*
 * Appends big-endian fields to a growing byte list in the layout CircleDiscoveryReader reads. u16
 * refuses zero, so every length written through it is 1..65535.
 */
package app.renbero.shared.circle

internal class CircleDiscoveryWriter {
    private val output = mutableListOf<Byte>()

    fun u8(value: Int) {
        require(value in 0..255)
        output.add(value.toByte())
    }

    fun u16(value: Int) {
        require(value in 1..65_535)
        u8(value ushr 8)
        u8(value and 0xFF)
    }

    fun i64(value: Long) {
        require(value >= 0)
        repeat(8) { index -> u8(((value ushr (56 - index * 8)) and 0xFF).toInt()) }
    }

    fun bytes(value: ByteArray) {
        output.addAll(value.toList())
    }

    fun result(): ByteArray = output.toByteArray()
}
