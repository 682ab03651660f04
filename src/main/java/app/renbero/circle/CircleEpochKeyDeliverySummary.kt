/*
 * Reports, for one epoch, how many target devices received the key.
 */
package app.renbero.circle

data class CircleEpochKeyDeliverySummary(
    val epoch: Long,
    val deliveredDevices: Int,
    val targetDevices: Int
)
