package app.renbero.ui

import app.renbero.mesh.MeshEngine
import app.renbero.mesh.PeerInfo

// The debug screen's sends, on the engine's own members.

/** Sends this device's fingerprint to [peer] over its Noise session. */
internal fun MeshEngine.sendIdentity(peer: PeerInfo): Boolean =
    sendPrivateMessage(peer.peerId, "identity " + localFingerprint())

/** Sends a test payload of [byteCount] bytes to [peer] over its Noise session. */
internal fun MeshEngine.sendNoisePayload(peer: PeerInfo, byteCount: Int): Boolean =
    byteCount > 0 && sendPrivateMessage(peer.peerId, "x".repeat(byteCount))
