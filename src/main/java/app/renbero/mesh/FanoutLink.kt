package app.renbero.mesh

import java.util.Locale

/**
 * Identifies a directional link by transport + matched physical address +
 * the stable cross-transport peer key. The echo-suppression source is not
 * stored; it is derived from the link's current address via
 * [canonicalSource].
 */
data class FanoutLink(
    val address: String,
    val logicalPeerKey: String,
    val transport: FanoutTransport,
) {
    /** The echo-suppression source for this link: transport name plus the
     *  upper-cased current address. */
    internal fun canonicalSource(): String = "${transport.name}:${address.uppercase(Locale.ROOT)}"
}
