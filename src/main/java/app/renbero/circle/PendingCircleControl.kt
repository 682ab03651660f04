/*
 * Holds an encoded message from a peer, stamped with its arrival time.
 */
package app.renbero.circle

data class PendingCircleControl(
    val id: String,
    val peerHex: String,
    val receivedAtMs: Long,
    val encodedMessage: ByteArray,
)
