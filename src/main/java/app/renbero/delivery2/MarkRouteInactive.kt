/*
 * Emits the same MessageAck as markRouteActive on mesh.events, except that the final flag is
 * false.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.toHex

internal suspend fun markRouteInactive(
    mesh: MeshNode,
    route: DecodedPrivate,
) {
    mesh.events.emit(
        MessageAck(
            route.originPeerId.toHex(),
            route.messageId.toHex(),
            false,
        ),
    )
}
