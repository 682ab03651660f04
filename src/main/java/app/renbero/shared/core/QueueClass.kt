/*
 * Gives each queue class a priority; PriorityScheduler serves smaller numbers first.
 */
package app.renbero.shared.core

enum class QueueClass(internal val priority: Int) {
    CONTROL(0),
    TEXT(1),
    FILE_CONTROL(2),
    MEDIA_PREVIEW(3),
    FILE_CHUNK(4),
}
