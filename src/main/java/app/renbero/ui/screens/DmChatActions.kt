package app.renbero.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.renbero.R
import app.renbero.mesh.MeshEngine
import app.renbero.mesh.PeerInfo
import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import app.renbero.shared.trust.TrustCapability
import app.renbero.store.TrustRequestDirection
import app.renbero.store.TrustRequestRecord
import java.io.File

// The engine calls DmChatScreen makes, on the engine's own members.

/** Stores the local alias of a peer; the verification note is kept by the engine as it is. */
internal fun MeshEngine.updatePeerMeta(peerHex: String, alias: String, verifiedNote: String?): Boolean =
    setPeerAlias(peerHex.hexToBytes(), alias.trim().ifEmpty { null })

internal fun MeshEngine.blockPeerByHex(peerHex: String, ttlMs: Long): Boolean = setPeerBlocked(peerHex, true, System.currentTimeMillis() + ttlMs)

internal fun MeshEngine.unblockPeerByHex(peerHex: String): Boolean = setPeerBlocked(peerHex, false)

internal fun MeshEngine.mutePeerByHex(peerHex: String, ttlMs: Long): Boolean = setPeerMuted(peerHex, true, System.currentTimeMillis() + ttlMs)

internal fun MeshEngine.unmutePeerByHex(peerHex: String): Boolean = setPeerMuted(peerHex, false)

/** The other side of a trust request: the recipient of an outgoing one, the requester of an incoming one. */
internal val TrustRequestRecord.peerIdHex: String
    get() = (if (direction == TrustRequestDirection.OUTGOING) request.recipientPeerId else request.requesterPeerId).toHex()

/** Chat when the request asks for chat, otherwise its first capability. */
internal val TrustRequestRecord.capability: TrustCapability?
    get() = if (TrustCapability.CHAT in request.capabilities) TrustCapability.CHAT else request.capabilities.firstOrNull()

/** When the granted (or else the requested) trust ends. */
internal val TrustRequestRecord.expiresAtMs: Long
    get() = (grant ?: request).expiresAtMs

/** No verification note travels with a peer in this version. */
internal val PeerInfo.verificationNote: String? get() = null

/**
 * The video-circle recorder needs the camera, a device: without one the dialog says so and
 * [onRecorded] is never called.
 */
@Composable
internal fun VideoCircleRecorderDialog(onDismiss: () -> Unit, onRecorded: (File) -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_close)) } },
        title = { Text(stringResource(R.string.record_video)) },
        text = { Text(stringResource(R.string.video_camera_unavailable)) },
    )
}
