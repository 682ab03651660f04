/*
 * Holds one protocol frame and checks at construction that every field fits the binary layout: ttl
 * within a byte, 8-byte ids, a 64-byte signature and a payload within 16 bits. equals and hashCode
 * compare array contents, so two packets decoded from the same bytes are equal.
 */
package app.renbero.protocol

/**
 * Immutable protocol frame (not a Room entity). [version] is serialized as one byte — must be 0-255.
 */
data class RenbeRoPacket(
    val version: Int = VERSION,
    val type: PacketType,
    val ttl: Int,
    val timestampMs: Long,
    val senderId: ByteArray,
    val recipientId: ByteArray? = null,
    val payload: ByteArray = ByteArray(0),
    val signature: ByteArray? = null,
) {
    /**
     * A packet that breaks any size rule throws here, and decode turns that into null.
     */
    init {
        require(version in 0..255) { "version out of byte range" }
        require(ttl in 0..255) { "ttl out of byte range" }
        require(senderId.size == ID_SIZE) { "senderId must be $ID_SIZE bytes" }
        recipientId?.let { require(it.size == ID_SIZE) { "recipientId must be $ID_SIZE bytes" } }
        signature?.let { require(it.size == SIGNATURE_SIZE) { "signature must be $SIGNATURE_SIZE bytes" } }
        require(payload.size <= 0xFFFF) { "payload exceeds uint16 max" }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RenbeRoPacket) return false
        // Arrays compare by content, and two null recipients or two null signatures count as
        // equal.
        return version == other.version &&
            type == other.type &&
            ttl == other.ttl &&
            timestampMs == other.timestampMs &&
            senderId.contentEquals(other.senderId) &&
            recipientId.contentEquals(other.recipientId) &&
            payload.contentEquals(other.payload) &&
            signature.contentEquals(other.signature)
    }

    override fun hashCode(): Int {
        var result = version
        result = 31 * result + type.hashCode()
        result = 31 * result + ttl
        result = 31 * result + timestampMs.hashCode()
        result = 31 * result + senderId.contentHashCode()
        // Absent optional arrays contribute 0, which keeps the hash consistent with equals.
        result = 31 * result + (recipientId?.contentHashCode() ?: 0)
        result = 31 * result + payload.contentHashCode()
        result = 31 * result + (signature?.contentHashCode() ?: 0)
        return result
    }

    companion object {
        const val VERSION: Int = 1
        const val ID_SIZE: Int = 8
        const val SIGNATURE_SIZE: Int = 64
        /**
         * Eight 0xFF bytes, the same length as any id.
         */
        val BROADCAST_ID: ByteArray = ByteArray(ID_SIZE) { 0xFF.toByte() }
    }
}
