/*
 * Collects the mesh controller's events with a MeshStartRequest built from the caller's app, log,
 * error, last-peer and connector state, but only if a mesh start has been requested. Otherwise it
 * returns at once.
 */
package app.renbero.chat

import androidx.compose.runtime.MutableState
import app.renbero.RenbeRoApp
import app.renbero.chat.PeerConnector
import kotlinx.coroutines.CoroutineScope

suspend fun MeshStartCoroutine(
    app: RenbeRoApp,
    meshStartRequested: MutableState<Boolean>,
    logLines: MutableList<Any?>,
    logScope: CoroutineScope,
    foregroundError: MutableState<Any?>,
    lastPeer: MutableState<Any?>,
    connector: PeerConnector,
    peerId: String
) {
    // The flag is read once, on entry. Setting it to false later does not stop a collection that
    // is already running.
    if (meshStartRequested.value) {
        app.meshController.events.collect(
            MeshStartRequest(
                app = app,
                logLines = logLines,
                logScope = logScope,
                foregroundError = foregroundError,
                lastPeer = lastPeer,
                connector = connector,
                peerId = peerId
            )
        )
    }
}
