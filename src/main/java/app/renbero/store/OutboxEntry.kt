package app.renbero.store

import app.renbero.protocol.toHex
import app.renbero.shared.core.QueueClass

/**
 * A queued outgoing message for a peer. [sealedPayload] is the packet as sealed for the recipient.
 */
data class OutboxEntry(
    val messageId: ByteArray,
    val peerId: ByteArray,
    val sealedPayload: ByteArray,
    val createdMs: Long,
    val attempts: Int,
    val nextAttemptMs: Long,
    /** Traffic class of the entry. */
    val queueClass: QueueClass,
) {
    fun idHex(): String = toHex(messageId)

    fun peerHex(): String = toHex(peerId)

    // Byte arrays are compared by content, not identity.
    override fun equals(other: Any?): Boolean {
        // Same reference short-circuits the content comparisons of the three arrays.
        if (this === other) return true
        if (other !is OutboxEntry) return false
        // Every field takes part, so entries for the same message and peer that differ in attempts
        // or nextAttemptMs are not equal.
        return messageId.contentEquals(other.messageId) &&
            peerId.contentEquals(other.peerId) &&
            sealedPayload.contentEquals(other.sealedPayload) &&
            createdMs == other.createdMs &&
            attempts == other.attempts &&
            nextAttemptMs == other.nextAttemptMs &&
            queueClass == other.queueClass
    }

    override fun hashCode(): Int {
        // Uses content hashes to stay consistent with equals; mutating any array after insertion
        // into a hash set changes the hash and loses the entry.
        var result = messageId.contentHashCode()
        result = result * 31 + peerId.contentHashCode()
        result = result * 31 + sealedPayload.contentHashCode()
        result = result * 31 + createdMs.hashCode()
        result = result * 31 + attempts
        result = result * 31 + nextAttemptMs.hashCode()
        result = result * 31 + queueClass.hashCode()
        return result
    }
}
