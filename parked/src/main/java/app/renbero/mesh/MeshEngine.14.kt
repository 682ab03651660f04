package app.renbero.mesh

import android.content.Context
import app.renbero.crypto.PrivateMsgType
import app.renbero.crypto.noise.NoiseSessionManager
import app.renbero.mesh.ble.BleCentral
import app.renbero.mesh.ble.BlePeripheral
import app.renbero.protocol.PacketType
import app.renbero.shared.core.QueueClass
import app.renbero.shared.file.FileChunk
import app.renbero.shared.file.FileProtocolCodec
import app.renbero.store.PendingPrivateChat
import app.renbero.store.TrustedContactStore
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MeshEngine(
    private val context: Context,
    private val config: MeshConfig,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val registry = PeerRegistry(scope)
    private val trustedContacts = TrustedContactStore(context)
    private val sessions = NoiseSessionManager()
    private val authenticatedLinkPeers = ConcurrentHashMap<String, String>()
    private var announceJob: Job? = null
    private var central: BleCentral? = null
    private var peripheral: BlePeripheral? = null
    private val _peers = MutableStateFlow<List<PeerInfo>>(emptyList())
    private val _events = MutableSharedFlow<MeshEvent>()
    private val announceWake = Channel<Unit>(Channel.CONFLATED)

    @Volatile
    private var topologyChangedAtMs = 0L

    private fun privateQueueClass(type: PrivateMsgType, body: ByteArray): QueueClass = when (type) {
        PrivateMsgType.CHAT -> QueueClass.TEXT
        PrivateMsgType.DELIVERY_ACK, PrivateMsgType.READ_RECEIPT -> QueueClass.CONTROL
        // Only data chunks go to FILE_CHUNK; every other file message, including one that fails to
        // decode as a FileChunk, is treated as file control traffic.
        PrivateMsgType.FILE_TRANSFER -> if (FileProtocolCodec.decode(body) is FileChunk) {
            QueueClass.FILE_CHUNK
        } else {
            QueueClass.FILE_CONTROL
        }
        PrivateMsgType.CIRCLE_CONTROL, PrivateMsgType.TRUST_CONTROL -> QueueClass.CONTROL
    }

    private fun queueClassForPacket(type: PacketType): QueueClass = when (type) {
        PacketType.NOISE_ENCRYPTED,
        PacketType.SEALED_MAIL,
        PacketType.COURIER,
        PacketType.MESSAGE,
        PacketType.FRAGMENT,
        -> QueueClass.TEXT
        PacketType.NOISE_HANDSHAKE,
        PacketType.REQUEST_SYNC,
        PacketType.DEVICE_REVOCATION,
        PacketType.CIRCLE_DISCOVERY,
        PacketType.ANNOUNCE,
        PacketType.ACK,
        -> QueueClass.CONTROL
    }

    private val _running = MutableStateFlow(false)

    // --- emission helpers -------------------------------------------------------------

    private fun publishPeers() {
        _peers.value = registry.snapshot().map { p ->
            val session = sessions.getSession(p.peerId)
            // With a live session the fingerprint and verified flag come from the session; without
            // one only the trusted alias is overlaid, keeping the registry's other fields.
            if (session != null) {
                val verified =
                    trustedContacts.isVerifiedIdentity(p.peerId, session.remoteFingerprint, session.remoteStaticPublicKey)
                val trusted = trustedContacts.get(p.peerId)
                p.copy(
                    fingerprint = session.remoteFingerprint,
                    verified = verified,
                    secureSession = true,
                    alias = trusted?.alias ?: p.alias,
                )
            } else {
                val trusted = trustedContacts.get(p.peerId)
                p.copy(alias = trusted?.alias ?: p.alias)
            }
        }
    }

    private fun restoreVerifiedFingerprints() {
        trustedContacts.snapshot()
            .filter { it.verified }
            .mapNotNull { it.fingerprint }
            .forEach(sessions::markVerified)
    }

    /**
     * Trims, drops control chars below U+0020 and DEL, caps at 64 UTF-8 bytes, then trims again
     * because the cut can leave trailing spaces; falls back when nothing is left either time.
     */
    private fun safePairingDisplayName(raw: String, fallback: String): String =
        raw.trim()
            .filter { it.code >= 0x20 && it.code != 0x7f }
            .ifEmpty { fallback }
            .let { name ->
                // Keep whole chars while the UTF-8 encoding stays within 64 bytes.
                buildString {
                    for (c in name) {
                        // Builds the candidate string and measures its UTF-8 size on every char,
                        // so a multi-byte char that would cross 64 bytes is dropped whole instead
                        // of being split mid-sequence.
                        if ("${this}$c".encodeToByteArray().size > 64) break
                        append(c)
                    }
                }
            }
            .trim()
            .ifEmpty { fallback }

    private fun emitStatus(text: String) {
        // Emits on the engine scope because the shared flow has no buffer and emit suspends until
        // collectors take it.
        scope.launch { _events.emit(MeshEvent.Status(text)) }
    }

    private fun PendingPrivateChat.toMeshEvent(): MeshEvent.RxMessage = MeshEvent.RxMessage(
        peerId = peerIdHex,
        nickname = nickname,
        text = text,
        ttl = ttl,
        isEncrypted = true,
        senderFingerprint = fingerprint,
        senderVerified = verified,
        messageIdHex = messageIdHex,
    )

    private fun noteTopologyChanged() {
        topologyChangedAtMs = System.currentTimeMillis()
        // The channel is conflated: many topology changes before the announce loop wakes collapse
        // into one wake-up, and trySend never blocks. No wake is queued while stopped.
        if (_running.value) announceWake.trySend(Unit)
    }

    private fun stopInternal() {
        announceJob?.cancel()
        announceJob = null
        central?.stop()
        peripheral?.stop()
        central = null
        peripheral = null
        authenticatedLinkPeers.clear()
        // Peers stay in the registry after a stop but are marked disconnected, so the published
        // list still shows them.
        registry.snapshot().forEach { registry.setConnected(it.peerId, false) }
        sessions.clear()
        // sessions.clear() also wipes verified marks, so fingerprints the contact store has as
        // verified are re-applied for the next start.
        restoreVerifiedFingerprints()
        _running.value = false
        publishPeers()
    }

    fun dispose() {
        // Runs before cancelling the scope so the final peer list is published while the engine is
        // still intact.
        stopInternal()
        scope.cancel()
    }

    companion object

    private data class DecodedPrivate(
        val originPeerId: ByteArray,
        val originFingerprint: String,
        val type: PrivateMsgType,
        val messageId: ByteArray,
        val body: ByteArray,
        val createdAtMs: Long,
    )

    private enum class PublicMessageAuth {
        Accepted,
        Deferred,
        Rejected,
    }
}
