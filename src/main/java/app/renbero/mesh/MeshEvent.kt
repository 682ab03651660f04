package app.renbero.mesh

import app.renbero.shared.routing.ContentClass
import app.renbero.shared.routing.RouteDecision

// Events surfaced from the BLE service to the UI.

sealed class MeshEvent {
    /**
     * An announce from a peer; fromHex is the sender as hex and ttl is the hop budget the packet
     * carried when it arrived, not a count of hops taken.
     */
    data class RxAnnounce(
        val fromHex: String,
        val nickname: String,
        val ttl: Int,
        // Stable identity sent with the announce; null when the remote sent none.
        val fingerprint: String?,
    ) : MeshEvent()

    /**
     * An incoming chat message.
     *
     * [delivered] marks that the bytes arrived over the mesh. [private] marks a
     * private message. [fingerprint] and [verified] carry the sender's identity
     * and whether it is verified.
     */
    data class RxMessage(
        val fromHex: String,
        val nickname: String?,
        val text: String,
        val ttl: Int,
        val delivered: Boolean = true,
        val `private`: Boolean = false,
        val fingerprint: String? = null,
        val verified: Boolean = false,
        // Hex message id; null when the sender supplied none.
        val messageIdHex: String? = null,
    ) : MeshEvent()

    /** Informational/status line (not a chat message). */
    data class Status(val text: String) : MeshEvent()

    /** Outbound BLE send, for the transport feed (metadata only). */
    data class Tx(
        val text: String,
        val bytes: Int,
        val hopsHint: String,
        val `private`: Boolean = false,
        // The peer a private send was addressed to (null for a broadcast) and
        // the send's hex message id, which correlates it with a later [Ack].
        val peerHex: String? = null,
        val messageIdHex: String? = null,
    ) : MeshEvent()

    /**
     * A private message to [peerHex] could not be handed off. Metadata only
     * (peer + message id + reason), never payload.
     */
    data class OutboxFailed(
        val peerHex: String,
        val messageIdHex: String,
        val reason: String,
    ) : MeshEvent()

    /**
     * A delivery ack arrived from [peerHex] for the message [messageIdHex].
     * [read] = true when the recipient viewed it.
     */
    data class Ack(
        val peerHex: String,
        val messageIdHex: String,
        val read: Boolean,
    ) : MeshEvent()

    /**
     * A session with [peerHex] became ready. [fingerprint] is the peer's
     * identity; [verified] = the peer is already verified.
     */
    data class SessionReady(
        val peerHex: String,
        val fingerprint: String,
        val verified: Boolean,
    ) : MeshEvent()

    /**
     * Outbox flush outcome: [count] queued message(s) to [peerHex] were
     * delivered. Metadata only — the count, never message content.
     */
    data class OutboxFlushed(
        val peerHex: String,
        val count: Int,
    ) : MeshEvent()

    /**
     * Relay audit entry: the packet [type], the TTL after relaying
     * [ttlAfter], the number of links [links] it was sent on, and the BLE
     * source address [fromAddress]. Metadata only — never payload.
     */
    data class Relayed(
        val type: String,
        val ttlAfter: Int,
        val links: Int,
        val fromAddress: String,
    ) : MeshEvent()

    /**
     * Outbound route decision: a message for [peerHex] was classified as
     * [contentClass] and routed per [decision]. Metadata only — never content.
     */
    data class RoutePlanned(
        val peerHex: String,
        val contentClass: ContentClass,
        val decision: RouteDecision,
    ) : MeshEvent()

    /** A still-encoded Circle control message arrived from [peerHex]. */
    data class CircleControlReceived(
        val peerHex: String,
        val encodedMessage: ByteArray,
    ) : MeshEvent()

    /** A still-encoded file-transfer message arrived from [peerHex]. */
    data class FileTransferReceived(
        val peerHex: String,
        val encodedMessage: ByteArray,
    ) : MeshEvent()

    /** A trust request arrived from [peerHex]. */
    data class TrustRequestReceived(val peerHex: String) : MeshEvent()
}
