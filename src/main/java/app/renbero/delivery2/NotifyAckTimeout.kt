/*
 * Emits OutboxFailed on mesh.events. The peer comes from peerKey, only messageId is taken from the
 * entry, and the reason text about exhausted attempts is fixed.
 */
package app.renbero.delivery2

import app.renbero.store.OutboxEntry
import app.renbero.mesh.MeshNode
import app.renbero.protocol.toHex

internal suspend fun notifyAckTimeout(
    mesh: MeshNode,
    peerKey: ByteArray,
    route: OutboxEntry,
) {
    mesh.events.emit(
        OutboxFailed(
            peerKey.toHex(),
            route.messageId.toHex(),
            "max attempts without delivery ACK",
        ),
    )
}
