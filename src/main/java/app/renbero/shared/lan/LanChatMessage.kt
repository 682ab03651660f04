/*
 * Defines the two kinds of direct LAN chat message, text and ack, which share an id, two peer ids,
 * a timestamp and a signature. The constructors copy every array argument, so later changes to the
 * caller's arrays do not alter the message. The init blocks apply the common header rules. An
 * empty signature marks the unsigned form used for signing, and a 64-byte signature marks the wire
 * form.
 */
package app.renbero.shared.lan

sealed interface LanChatMessage {
    val messageId: ByteArray
    val senderPeerId: ByteArray
    val recipientPeerId: ByteArray
    val timestampMs: Long
    val signature: ByteArray

    class Text(
        messageId: ByteArray,
        senderPeerId: ByteArray,
        recipientPeerId: ByteArray,
        override val timestampMs: Long,
        val text: String,
        signature: ByteArray,
    ) : LanChatMessage {
        override val messageId: ByteArray = messageId.copyOf()
        override val senderPeerId: ByteArray = senderPeerId.copyOf()
        override val recipientPeerId: ByteArray = recipientPeerId.copyOf()
        override val signature: ByteArray = signature.copyOf()

        /**
         * Runs after the copies above, because initializers execute in declaration order; moving
         * it earlier would check fields that are not yet set.
         */
        init {
            requireLanChatCommon(this)
            val encoded = text.encodeToByteArray()
            // The limit counts UTF-8 bytes, not characters, so 4096 ASCII characters fit but fewer
            // multibyte ones do.
            require(encoded.size in 1..LAN_CHAT_MAX_TEXT_BYTES)
            // Rejects strings that do not survive a UTF-8 round trip, such as one with a lone
            // surrogate, so the codec's strict decode can read back what encode writes.
            require(encoded.decodeToString(throwOnInvalidSequence = true) == text)
        }
    }

    class Ack(
        messageId: ByteArray,
        senderPeerId: ByteArray,
        recipientPeerId: ByteArray,
        override val timestampMs: Long,
        signature: ByteArray,
    ) : LanChatMessage {
        override val messageId: ByteArray = messageId.copyOf()
        override val senderPeerId: ByteArray = senderPeerId.copyOf()
        override val recipientPeerId: ByteArray = recipientPeerId.copyOf()
        override val signature: ByteArray = signature.copyOf()

        init {
            requireLanChatCommon(this)
        }
    }
}
