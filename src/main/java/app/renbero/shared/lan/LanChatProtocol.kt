/*
 * Fixes chat sizes and converts between an 8-byte logical message id and the 16-byte transport id
 * carried on the wire. lanChatLogicalMessageId recomputes the second half from the first and
 * returns null on any mismatch, so arbitrary 16-byte ids cannot be mapped back.
 * requireLanChatCommon holds the header rules that both chat message constructors apply.
 */
package app.renbero.shared.lan

import kotlin.experimental.xor

const val LAN_CHAT_MESSAGE_ID_BYTES: Int = 16
const val LAN_CHAT_LOGICAL_MESSAGE_ID_BYTES: Int = 8
const val LAN_CHAT_PEER_ID_BYTES: Int = 8
const val LAN_CHAT_SIGNATURE_BYTES: Int = 64
const val LAN_CHAT_MAX_TEXT_BYTES: Int = 4 * 1024

/**
 * One byte per position of the transport id's second half.
 */
private val LAN_CHAT_ROUTE_TAG = byteArrayOf(0x43, 0x48, 0x41, 0x54, 0x4F, 0x46, 0x46, 0x21)

// Transport id: the logical id, followed by the logical id reversed and XORed with the route tag.
fun lanChatTransportMessageId(logicalMessageId: ByteArray): ByteArray {
    require(logicalMessageId.size == LAN_CHAT_LOGICAL_MESSAGE_ID_BYTES)
    return logicalMessageId +
        ByteArray(LAN_CHAT_LOGICAL_MESSAGE_ID_BYTES) { index ->
            logicalMessageId[logicalMessageId.lastIndex - index] xor LAN_CHAT_ROUTE_TAG[index]
        }
}

fun lanChatLogicalMessageId(transportMessageId: ByteArray): ByteArray? {
    if (transportMessageId.size != LAN_CHAT_MESSAGE_ID_BYTES) return null
    // The first half is the candidate; it is only trusted once the recomputed transport id matches
    // all 16 bytes.
    val logicalMessageId = transportMessageId.copyOfRange(0, LAN_CHAT_LOGICAL_MESSAGE_ID_BYTES)
    val expectedTransportId = lanChatTransportMessageId(logicalMessageId)
    return if (expectedTransportId.contentEquals(transportMessageId)) {
        logicalMessageId
    } else {
        null
    }
}

/**
 * Allows an empty signature so the unsigned form for encodeForSigning can be constructed; any
 * other signature length throws.
 */
internal fun requireLanChatCommon(message: LanChatMessage) {
    require(message.messageId.size == LAN_CHAT_MESSAGE_ID_BYTES)
    require(message.senderPeerId.size == LAN_CHAT_PEER_ID_BYTES)
    require(message.recipientPeerId.size == LAN_CHAT_PEER_ID_BYTES)
    // Sender and recipient must differ, so a message addressed to its own sender cannot be
    // constructed or decoded.
    require(!message.senderPeerId.contentEquals(message.recipientPeerId))
    require(message.timestampMs >= 0L)
    require(
        message.signature.isEmpty() ||
            message.signature.size == LAN_CHAT_SIGNATURE_BYTES
    )
}
