/*
 * A transport kind plus a privately held copy of the object bytes. Equality and hash use the kind
 * and the byte content, not array identity.
 */
package app.renbero.shared.circle

class CircleTransportEnvelope(
    val kind: CircleTransportKind,
    objectBytes: ByteArray,
) {
    private val bytes = objectBytes.copyOf()

    fun copyObjectBytes(): ByteArray = bytes.copyOf()

    override fun equals(other: Any?): Boolean =
        other is CircleTransportEnvelope &&
            kind == other.kind &&
            bytes.contentEquals(other.bytes)

    override fun hashCode(): Int = 31 * kind.hashCode() + bytes.contentHashCode()
}
