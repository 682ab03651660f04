/*
 * Reads big-endian unsigned fields by advancing one shared offset. Every read that would pass the
 * end fails its require with IllegalArgumentException.
 */
package app.renbero.shared.circle

internal class CircleDiscoveryReader(private val input: ByteArray) {
    private var offset = 0

    fun u8(): Int {
        require(offset < input.size)
        return input[offset++].toInt() and 0xFF
    }

    fun u16(): Int = (u8() shl 8) or u8()

    fun i64(): Long {
        var result = 0L
        repeat(8) { result = (result shl 8) or u8().toLong() }
        // A set top bit reads as negative and is rejected, so only 0..Long.MAX_VALUE decodes.
        require(result >= 0)
        return result
    }

    fun bytes(count: Int): ByteArray {
        require(count >= 0 && offset + count <= input.size)
        return input.copyOfRange(offset, offset + count).also { offset += count }
    }

    fun isAtEnd(): Boolean = offset == input.size
}
