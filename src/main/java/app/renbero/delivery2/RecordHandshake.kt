/*
 * Emits SessionReady on mesh.events for an established handshake. It carries the peer key in hex,
 * the session's remoteFingerprint, and whether this side initiated the handshake.
 */
package app.renbero.delivery2

import app.renbero.crypto.noise.HandshakeOutbound
import app.renbero.mesh.MeshNode
import app.renbero.protocol.toHex

internal suspend fun recordHandshake(
    mesh: MeshNode,
    peerKey: ByteArray,
    established: HandshakeOutbound.Established,
    initiator: Boolean,
) {
    mesh.events.emit(
        SessionReady(
            peerKey.toHex(),
            established.session.remoteFingerprint,
            initiator,
        ),
    )
}
