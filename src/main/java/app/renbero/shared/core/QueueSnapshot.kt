/*
 * Counts of queued items and bytes, as returned by PriorityScheduler.snapshot.
 */
package app.renbero.shared.core

data class QueueSnapshot(
    val itemCount: Int,
    val encodedBytes: Long,
    val byClass: Map<QueueClass, Int>,
)
