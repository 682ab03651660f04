/*
 * Emits RoutePlanned on mesh.events, pairing the peer key in hex with the given ContentClass and
 * RouteDecision. No route is computed here, because the caller supplies it.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.toHex
import app.renbero.shared.routing.RouteDecision
import app.renbero.shared.routing.ContentClass

internal suspend fun sendContent(
    mesh: MeshNode,
    peerKey: ByteArray,
    contentClass: ContentClass,
    routeInfo: RouteDecision,
) {
    mesh.events.emit(
        RoutePlanned(
            peerKey.toHex(),
            contentClass,
            routeInfo,
        ),
    )
}
