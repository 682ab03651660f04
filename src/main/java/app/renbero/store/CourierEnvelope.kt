/*
 * Carries an 8-byte message id, a copy count and sealed payload bytes, compared and hashed by
 * array content.
 */
package app.renbero.store

data class CourierEnvelope(
    val messageId: ByteArray,
    val copiesLeft: Int,
    val sealedPayload: ByteArray
) {
    /**
     * Construction fails with IllegalArgumentException unless the id is 8 bytes and copiesLeft is
     * 0..255.
     */
    init {
        require(messageId.size == 8)
        require(copiesLeft in 0..255)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CourierEnvelope) return false
        return messageId.contentEquals(other.messageId) &&
            copiesLeft == other.copiesLeft &&
            sealedPayload.contentEquals(other.sealedPayload)
    }

    override fun hashCode(): Int {
        return (messageId.contentHashCode() * 31 + copiesLeft) * 31 + sealedPayload.contentHashCode()
    }
}
