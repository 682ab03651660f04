package app.ui.pointer

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import app.ui.pointer.H_2

/**
 * Pointer Input Handler Job
 * Implements: Runs the node's pointer input event handler with the node as its scope
 */
class PointerInputHandlerJob(
    private val pointerInputNode: H_2
) {

    suspend fun run() {
        // The handler runs as an extension on the node, so the node is its receiver scope.
        val handler: PointerInputEventHandler = pointerInputNode.p2
        with(handler) { pointerInputNode.invoke() }
    }
}
