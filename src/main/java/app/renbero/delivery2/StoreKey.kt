/*
 * Emits FileTransferReceived on mesh.events with peerId and a fresh copy of keyMaterial.body, so
 * later writes to either array stay separate.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode

internal suspend fun storeKey(
    mesh: MeshNode,
    peerId: String,
    keyMaterial: DecodedPrivate,
) {
    mesh.events.emit(
        FileTransferReceived(
            peerId,
            keyMaterial.body.copyOf(),
        ),
    )
}
