package app.renbero.ui.model

/**
 * One chat bubble; messageIdHex is matched ignoring case when correlating Tx, Rx, Ack and failure
 * events.
 */
data class ChatMessage(
    val id: String,
    val text: String,
    val outgoing: Boolean,
    val timestampMs: Long,
    val peerHex: String? = null,
    val nickname: String? = null,
    val fingerprintSnippet: String? = null,
    val verified: Boolean = false,
    /** The bytes reached the peer's device (a direct LAN write or a mesh delivery). */
    val delivered: Boolean = false,
    val `private`: Boolean = false,
    /** Delivery status of this message. */
    val status: DeliveryStatus = DeliveryStatus.Created,
    /** Stable message id (hex) so Tx/Ack/Rx correlate to this bubble. */
    val messageIdHex: String? = null,
    /** Delivery route, if known. */
    val route: DeliveryRoute? = null,
)
