/*
 * Holds per-device counts describing how far one group file has been delivered.
 */
package app.renbero.circle

data class CircleGroupFileDeliverySummary(
    @JvmField val logicalFileIdHex: String,
    val displayName: String,
    val deliveredDevices: Int,
    val preparedDevices: Int,
    val targetDevices: Int,
    val expiredDevices: Int,
)
