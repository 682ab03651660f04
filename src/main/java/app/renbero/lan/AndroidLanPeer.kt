/*
 * Describes a discovered peer by hex id, display name and address, and joins address and port into
 * a socket address on demand.
 */
package app.renbero.lan

import java.net.InetAddress
import java.net.InetSocketAddress

data class AndroidLanPeer(
    val peerIdHex: String,
    val displayName: String,
    val address: InetAddress,
    val port: Int,
) {
    fun socketAddress(): InetSocketAddress = InetSocketAddress(address, port)
}
