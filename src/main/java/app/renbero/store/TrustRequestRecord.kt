/*
 * Pairs a trust request's direction and status with the request message and four optional
 * follow-up control messages.
 */
package app.renbero.store

import app.renbero.protocol.toHex
import app.renbero.shared.trust.TrustControlMessage

data class TrustRequestRecord(
    val direction: TrustRequestDirection,
    val status: TrustRequestStatus,
    val request: TrustControlMessage,
    val acceptance: TrustControlMessage? = null,
    val proofAck: TrustControlMessage? = null,
    val grant: TrustControlMessage? = null,
    val terminalControl: TrustControlMessage? = null,
) {
    /**
     * Recomputed from the request id on each read.
     */
    val idHex: String
        get() = request.requestId.toHex()

    /**
     * Delegates to the request's peerOpposite and may return null.
     */
    fun peerId(localPeerId: ByteArray): ByteArray? = request.peerOpposite(localPeerId)
}
