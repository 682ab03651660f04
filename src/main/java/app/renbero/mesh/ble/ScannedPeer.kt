package app.renbero.mesh.ble

import android.bluetooth.BluetoothDevice

/** A peer seen during a BLE scan. */
data class ScannedPeer(
    val address: String,
    val peerId: ByteArray,
    val rssi: Int,
    val device: BluetoothDevice,
)
