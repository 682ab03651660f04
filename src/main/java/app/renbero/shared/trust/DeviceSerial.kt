/*
 * Wraps a 16-byte device serial, copying on the way in and out and comparing by content, so it can
 * key maps and sets.
 */
package app.renbero.shared.trust

class DeviceSerial(bytes: ByteArray) {
    private val value: ByteArray = bytes.copyOf()

    init {
        require(value.size == 16) { "invalid device serial" }
    }

    fun copyBytes(): ByteArray = value.copyOf()

    override fun equals(other: Any?): Boolean =
        other is DeviceSerial && value.contentEquals(other.value)

    override fun hashCode(): Int = value.contentHashCode()
}
