/*
 * Lists the seven transports a route can use, from local network to courier.
 */
package app.renbero.shared.routing

enum class TransportKind {
    LOCAL_LAN,
    P2P_WIFI,
    WEBRTC_DIRECT,
    TURN_RELAY,
    ENCRYPTED_MAILBOX,
    BLE,
    COURIER,
}
