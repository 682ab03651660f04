/*
 * Emits CircleControlReceived on mesh.events with the route's originPeerId in hex and the given
 * sessionKey bytes.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.toHex

internal suspend fun saveSessionKey(
    mesh: MeshNode,
    route: DecodedPrivate,
    sessionKey: ByteArray,
) {
    mesh.events.emit(
        CircleControlReceived(
            route.originPeerId.toHex(),
            sessionKey,
        ),
    )
}
