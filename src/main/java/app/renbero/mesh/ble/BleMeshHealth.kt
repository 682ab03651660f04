package app.renbero.mesh.ble

/** Snapshot of BLE mesh link health. */
data class BleMeshHealth(
    val central: BleRoleHealth?,
    val peripheral: BleRoleHealth?
)
