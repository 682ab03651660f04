package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.toHex
import routing.RouteDecision
import app.renbero.shared.routing.ContentClass

/**
 * Publishes the chosen route for a peer, keyed by the hex form of its key.
 */
internal suspend fun sendContent(
    mesh: MeshNode,
    peerKey: ByteArray,
    contentClass: ContentClass,
    routeInfo: RouteDecision,
) {
    mesh.events.emit(
        RoutePlanned(
            peerIdHex = peerKey.toHex(),
            contentClass = contentClass,
            route = routeInfo,
        ),
    )
}
