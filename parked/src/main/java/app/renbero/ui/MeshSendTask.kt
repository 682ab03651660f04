/*
 * Mirrors mesh events into a status string for as long as collection runs; incoming messages,
 * errors and any other event type each overwrite the previous value.
 */
package app.renbero.ui

import androidx.compose.runtime.MutableState
import app.renbero.mesh.MeshNode

private suspend fun meshSendTask(meshService: MeshNode, message: String, statusState: MutableState<String?>) {
    meshService.events.collect {
        when (it) {
            is MeshIncoming -> {
                statusState.value = "responder ${it.responderPeerId.toString()} payload ${message.encodeToByteArray().size}"
            }
            is app.renbero.mesh.MeshError -> statusState.value = it.message
            else -> statusState.value = it.javaClass.simpleName
        }
    }
}
