/*
 * Holds one carrier in the bag; instances are replaced through copy rather than changed. Equality
 * and hashing are overridden because the data-class defaults would compare the byte arrays by
 * identity, while these compare their contents.
 */
package app.renbero.store

import app.renbero.protocol.toHex
import app.renbero.shared.core.QueueClass

data class CourierBagEntry(
    val messageId: ByteArray,
    val destPeerId: ByteArray,
    val sealedPayload: ByteArray,
    val createdMs: Long,
    val copiesLeft: Int,
    val state: CourierBagState = CourierBagState.Stored,
    val queueClass: QueueClass = QueueClass.MEDIA_PREVIEW,
) {
    fun idHex(): String = messageId.toHex()

    fun destHex(): String = destPeerId.toHex()

    /**
     * Two entries with the same bytes and field values are equal even when their arrays are
     * distinct objects.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CourierBagEntry) return false
        return messageId.contentEquals(other.messageId) &&
            destPeerId.contentEquals(other.destPeerId) &&
            sealedPayload.contentEquals(other.sealedPayload) &&
            createdMs == other.createdMs &&
            copiesLeft == other.copiesLeft &&
            state == other.state &&
            queueClass == other.queueClass
    }

    override fun hashCode(): Int {
        // Combines the same fields as equals, with array contents hashed, so equal entries get the
        // same hash.
        var res = messageId.contentHashCode()
        res = 31 * res + destPeerId.contentHashCode()
        res = 31 * res + sealedPayload.contentHashCode()
        res = 31 * res + createdMs.hashCode()
        res = 31 * res + copiesLeft
        res = 31 * res + state.hashCode()
        res = 31 * res + queueClass.hashCode()
        return res
    }
}
