/*
 * Counters and current state of a BLE send queue, captured at one moment.
 */
package app.renbero.mesh.ble

data class BleSendQueueStats(
    val accepted: Long,
    val completed: Long,
    val failed: Long,
    val rejectedFull: Long,
    val preemptedFrames: Long,
    val depth: Int,
    val inFlight: Boolean,
)
