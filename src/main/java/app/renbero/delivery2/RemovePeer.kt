/*
 * Emits a Status2 event on mesh.events that carries only peerId, passed through unconverted.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode

internal suspend fun removePeer(
    mesh: MeshNode,
    peerId: String,
) {
    mesh.events.emit(Status2(peerId))
}
