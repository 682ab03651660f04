package app.renbero.mesh.ble

import java.util.UUID

/**
 * BLE GATT UUIDs and connection limits shared by the central (scanner) and
 * peripheral (advertiser) roles.
 */
object BleUuids {
    /** Primary GATT service for the mesh (inbox/outbox framing). */
    val SERVICE: UUID = UUID.fromString("c0ffee01-ca70-4ff0-b111-000000000001")
    /** Peer writes framed bytes to this characteristic to send into our node. */
    val PACKET_INBOX: UUID = UUID.fromString("c0ffee01-ca70-4ff0-b111-000000000002")
    /** Peer reads / subscribes for outbound framed bytes from our node. */
    val PACKET_OUTBOX: UUID = UUID.fromString("c0ffee01-ca70-4ff0-b111-000000000003")
    /** Standard CCC descriptor UUID for enabling notifications. */
    val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * Upper bound on simultaneous outgoing GATT connections this node opens as central.
     */
    const val MAX_CENTRAL_CONNECTIONS = 4
    /**
     * 517 is the largest ATT MTU BLE allows to be requested; the peer and stack may settle on
     * less.
     */
    const val PREFERRED_MTU = 517
}
