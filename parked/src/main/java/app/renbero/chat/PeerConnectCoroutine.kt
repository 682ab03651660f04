/*
 * Asks the connector to connect to the peer named by peerId, wrapped in a ConnectRequest.
 */
package app.renbero.chat

import app.renbero.chat.ConnectRequest
import app.renbero.chat.PeerConnector

suspend fun PeerConnectCoroutine(connector: PeerConnector, peerId: String) {
    connector.connect(ConnectRequest(peerId))
}
