/*
 * Holds per-role BLE link and operation counters, the MTU range, and the most recent error text.
 */
package app.renbero.mesh.ble

data class BleRoleHealth(
    val activeLinks: Int,
    val readyLinks: Int,
    val queuedFrames: Int,
    val completedOperations: Long,
    val failedOperations: Long,
    val rejectedFull: Long,
    val preemptedFrames: Long,
    val reconnects: Long,
    val minMtu: Int?,
    val maxMtu: Int?,
    val lastError: String?,
)
