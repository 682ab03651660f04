/*
 * Holds display-ready peer state, with connection and authentication flags and an optional pairing
 * SAS.
 */
package app.renbero.lan

data class AndroidLanPeerView(
    val peerIdHex: String,
    val displayName: String,
    val address: String,
    val connected: Boolean,
    val authenticated: Boolean,
    val pairingSas: String? = null,
)
