/*
 * An incoming circle discovery offer, tagged with its peer and receipt time.
 */
package app.renbero.mesh

import app.renbero.shared.circle.CircleDiscoveryOffer

data class DiscoveredCircleInvite(
    val id: String,
    val peerHex: String,
    val offer: CircleDiscoveryOffer,
    val receivedAtMs: Long,
)
