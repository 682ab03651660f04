/*
 * Waits until the wall-clock deadline, then reports the actual wake time to the mesh.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import kotlinx.coroutines.delay

/** Single one-shot deadline timer. */
suspend fun deadlineWaitCoroutine(
    deadline: Long,
    mesh: MeshNode,
) {
    val wait = deadline - System.currentTimeMillis()
    // A deadline already in the past still waits 1 ms.
    delay(if (wait < 1) 1L else wait)
    val currentMillis = System.currentTimeMillis()
    mesh.onDeadline(currentMillis)
}
