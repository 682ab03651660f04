/*
 * Immutable LAN state for display: enabled and advertising flags, port, status text, own peer id,
 * peers and authenticated-peer count.
 */
package app.renbero.lan

data class AndroidLanSnapshot(
    val enabled: Boolean = false,
    val advertising: Boolean = false,
    val listeningPort: Int = 0,
    val status: String = "Локальная сеть выключена",
    val localPeerIdHex: String? = null,
    val peers: List<AndroidLanPeerView> = emptyList()
) {
    val authenticatedPeers: Int
        get() = peers.count { it.authenticated }
}
