package app.renbero.mesh

import android.content.Context
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.PacketSigner
import app.renbero.crypto.PrivateMsgType
import app.renbero.crypto.noise.NoiseSessionManager
import app.renbero.mesh.ble.BleCentral
import app.renbero.mesh.ble.BlePeripheral
import app.renbero.prefs.AppPrefs
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.PacketType
import app.renbero.protocol.toHex
import app.renbero.shared.circle.CircleTransportCodec
import app.renbero.shared.file.FileAck
import app.renbero.shared.file.FileChunk
import app.renbero.shared.file.FileOffer
import app.renbero.shared.file.FileProtocolCodec
import app.renbero.shared.trust.TrustCapability
import app.renbero.store.CourierBag
import app.renbero.store.DeliveredMessageSet
import app.renbero.store.EncryptedBlobStore
import app.renbero.store.MeshMetrics
import app.renbero.store.PeerSafetyStore
import app.renbero.store.PrivateChatCommitCoordinator
import app.renbero.store.PublicHistoryCache
import app.renbero.store.SealedOutbox
import app.renbero.store.TrustConsentStore
import app.renbero.store.TrustedContactStore
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class MeshEngine(
    private val appContext: Context,
    private val securityStorage: SecretVault?,
    private val appPrefs: AppPrefs,
    private val trustFieldEvidence: TrustConsentFieldEvidence = EmptyTrustFieldEvidence,
    private val scope: CoroutineScope,
    private val random: Random
) {
    private val identity: IdentityKeys
    val localPeerId: ByteArray
    val registry: PeerRegistry

    private val ingress: PacketIngress
    private val sessions: NoiseSessionManager
    private val outboxStore: EncryptedBlobStore
    private val outbox: SealedOutbox
    private val courierStore: EncryptedBlobStore
    private val courierBag: CourierBag
    private val deliveredStore: EncryptedBlobStore
    private val deliveredMessages: DeliveredMessageSet
    private val privateCommitStore: EncryptedBlobStore
    private val privateChatCommits: PrivateChatCommitCoordinator
    private val trustedContactBlob: EncryptedBlobStore
    val trustedContacts: TrustedContactStore
    val trustConsents: TrustConsentStore
    val peerSafety: PeerSafetyStore
    private val publicCache: PublicHistoryCache
    private val pendingPublic: PendingPublicMessages
    private val authenticatedLinkPeers: ConcurrentHashMap<String, String>
    val metrics: MeshMetrics

    private var central: BleCentral? = null
    private var peripheral: BlePeripheral? = null
    private var announceJob: Job? = null

    @Volatile
    private var topologyChangedAtMs: Long = 0L

    private val _running = MutableStateFlow(false)

    private val announceWake: Channel<Unit>

    /**
     * Radio callbacks are stopped first so no incoming packet can write into a store while it is
     * being wiped. Each store's in-memory view is cleared before its encrypted blob, and a failed
     * check throws, which leaves every later step unrun.
     */
    @Synchronized
    fun panicWipeLocalState() {
        stopInternal()
        outbox.clear()
        outboxStore.clear()
        courierBag.clear()
        courierStore.clear()
        deliveredMessages.clear()
        deliveredStore.clear()
        check(privateChatCommits.clear()) { "Encrypted private commit journal wipe failed" }
        privateCommitStore.clear()
        trustedContacts.clear()
        trustedContactBlob.clear()
        check(peerSafety.clear()) { "Secure peer safety storage wipe failed" }
        check(trustConsents.clear()) { "Encrypted trust consent storage wipe failed" }
        // Called after the consent store is emptied so the pending trust requests it publishes
        // reflect the wiped state.
        refreshTrustRequests()
        publicCache.clear()
        pendingPublic.clear()
        metrics.clear()
        sessions.clear()
        registry.clear()
        // Clearing the seen set lets packets heard before the wipe be accepted again.
        ingress.seenSet().clear()
        emitStatus("Panic wipe: local mesh state cleared")
    }

    @Synchronized
    fun start() {
        // Repeated calls while running do nothing, so a second BLE stack is never built.
        if (_running.value) return
        emitStatus("Starting mesh… peer=${toHex(localPeerId).take(8)} fp=${identity.shortFingerprint()}")
        peripheral = BlePeripheral(
            appContext = appContext,
            localPeerId = localPeerId,
            onPacket = { address, data -> onRawPacket(address, null, data) },
            onStatus = { emitStatus(it) }
        )
        central = BleCentral(
            appContext = appContext,
            localPeerId = localPeerId,
            onPeerFound = { peer ->
                registry.touchScan(peer.peerId, peer.rssi, peer.address)
                publishPeers()
            },
            onFrame = { address, peerId, data -> onRawPacket(address, peerId, data) },
            onLink = { address, peerId, up ->
                if (!up) authenticatedLinkPeers.remove(normalizeLinkAddress(address))
                if (peerId != null) {
                    registry.setConnected(peerId, up, address)
                    publishPeers()
                    if (up) {
                        // A fresh link first drains queued own messages, then carried courier
                        // traffic, then asks the peer for history it may hold.
                        flushOutboxFor(peerId); flushCourierBagFor(peerId); requestSyncFrom(peerId)
                    }
                }
                noteTopologyChanged()
                emitStatus(if (up) "Link up $address" else "Link down $address")
            },
            onStatus = { emitStatus(it) }
        )

        val saver = appPrefs.powerSaver()
        val p = peripheral?.start() ?: false
        val c = central?.startScan(powerSaver = saver) ?: false
        // The mesh counts as running when either BLE role started; a device that can only scan or
        // only advertise still joins.
        _running.value = p || c

        if (_running.value) {
            // Starting counts as a topology change, so the adaptive interval begins from its
            // unstable value.
            topologyChangedAtMs = System.currentTimeMillis()
            // Drops a wake left over from an earlier run so the first wait is not cut short at
            // once.
            announceWake.tryReceive()
            announceJob = scope.launch {
                while (isActive) {
                    broadcastAnnounce()
                    broadcastDeviceRevocations()
                    // Noise handshakes that timed out are failed on every tick, not only when a
                    // peer answers.
                    sessions.expirePending().forEach(::handleNoiseFailure)
                    val now = System.currentTimeMillis()
                    // Waits the adaptive interval, or less when something sends on announceWake.
                    // Several link addresses can map to one peer, so peers are counted once each.
                    // Stability is clamped at zero in case the wall clock steps backwards.
                    withTimeoutOrNull(AdaptiveAnnouncePolicy.intervalMs(
                        authenticatedPeerCount = authenticatedLinkPeers.values.toSet().size,
                        stableMillis = (now - topologyChangedAtMs).coerceAtLeast(0L),
                        randomUnit = random.nextDouble(),
                        enabled = appPrefs.adaptiveAnnounce()
                    )) { announceWake.receive() }
                }
            }
            emitStatus("Mesh running (Noise XX, scan=${if (saver) "saver" else "balanced"}) peripheral=$p central=$c")
        } else {
            emitStatus("Mesh failed to start (BT off?)")
            // Releases whichever half of the BLE stack was built even though neither started.
            stopInternal()
        }
    }

    @Synchronized
    fun stop() {
        stopInternal()
        emitStatus("Mesh stopped")
    }

    fun setNickname(nickname: String) {
        identity.nickname = nickname
        // A stopped mesh announces the new name on its next start instead.
        if (_running.value) broadcastAnnounce()
    }

    fun setDeviceName(deviceName: String) {
        identity.deviceName = deviceName
        if (_running.value) broadcastAnnounce()
    }

    fun sendPublicMessage(text: String): Boolean {
        val payload = text.encodeToByteArray()
        // The limit is on UTF-8 bytes, not characters: 1..4096 bytes, so 1400 three-byte
        // characters (4200 bytes) are refused.
        if (payload.isEmpty() || payload.size > 4096) return false
        val packet = signedPublicPacket(payload)
        // Cached before sending so it can be served to peers that later request a sync.
        publicCache.put(packet)
        metrics.publicSent++
        return originate(packet, "public ttl=${packet.ttl}")
    }

    private fun signedPublicPacket(
        payload: ByteArray,
        type: PacketType = PacketType.MESSAGE,
        recipientId: ByteArray? = null,
        ttl: Int = originTtl(type)
    ): RenbeRoPacket {
        val unsigned = RenbeRoPacket(
            type = type,
            ttl = ttl,
            timestamp = System.currentTimeMillis(),
            senderId = localPeerId,
            recipientId = recipientId,
            payload = payload
        )
        // The packet is signed only after all header fields are set; changing any of them
        // afterwards would break the signature.
        return PacketSigner.sign(unsigned, identity.signingPrivateKey())
    }

    /** Text-only convenience wrapper. */
    fun sendPrivateMessage(peerId: ByteArray, text: String): Boolean =
        sendPrivateMessage(peerId, text, authenticatedLocalLanSender = null, stableMessageId = null)

    fun sendPrivateMessage(
        peerId: ByteArray,
        text: String,
        authenticatedLocalLanSender: (() -> Boolean)?
    ): Boolean = sendPrivateMessage(peerId, text, authenticatedLocalLanSender, stableMessageId = null)

    fun sendPrivateMessage(
        peerId: ByteArray, text: String, authenticatedLocalLanSender: (() -> Boolean)?, stableMessageId: ByteArray?
    ): Boolean {
        // Blocked or untrusted peers are refused before any route, session
        // or outbox work is done.
        if (isPeerBlocked(toHex(peerId))) return false
        // Trust is checked per capability, so a chat grant alone does not allow file transfer.
        if (!hasActiveTrust(toHex(peerId), TrustCapability.CHAT)) {
            trustFieldEvidence.record("chat_denied"); emitStatus("Private chat requires an active consent grant"); return false
        }
        // A caller-supplied message id must be exactly 8 bytes; null lets the send path choose
        // one.
        if (stableMessageId != null && stableMessageId.size != 8) return false
        val payload = text.encodeToByteArray()
        if (payload.isEmpty() || payload.size > 4096) return false
        val plan = planPrivateDelivery(
            peerId = peerId, kind = PrivateDeliveryKind.CHAT, frameBytes = payload.size,
            routeByteCount = payload.size.toLong(), fileBytes = null,
            localPeerReachable = authenticatedLocalLanSender != null
        ) ?: return false
        // If the LAN sender is offered but fails, the route is planned again with no LAN peer so
        // the message can still go over BLE or courier.
        val resolution = PrivateRouteDispatch().resolve(plan, authenticatedLocalLanSender) {
            planPrivateDelivery(
                peerId = peerId, kind = PrivateDeliveryKind.CHAT, frameBytes = payload.size,
                routeByteCount = payload.size.toLong(), fileBytes = null,
                localPeerReachable = false
            )
        }
        // Delivered over the local link, so nothing is queued on the mesh.
        if (resolution == PrivateRouteResolution.DeliveredDirect) return true
        return (resolution as? PrivateRouteResolution.SendOverMesh)?.plan?.let {
            sendPrivatePayload(peerId, PrivateMsgType.CHAT, payload, text, repl = true, plan = it, stableMessageId = stableMessageId)
        } ?: false
    }

    fun sendFileTransferMessage(
        peerId: ByteArray,
        encodedMessage: ByteArray,
        stableMessageId: ByteArray? = null,
        authenticatedLocalLanSender: (() -> Boolean)? = null,
        allowBleOrCourier: Boolean = true
    ): Boolean {
        if (isPeerBlocked(toHex(peerId))) return false
        if (!hasActiveTrust(toHex(peerId), TrustCapability.FILES)) {
            trustFieldEvidence.record("files_denied"); emitStatus("File transfer requires an active files consent grant"); return false
        }
        if (stableMessageId != null && stableMessageId.size != 8) return false
        // The frame must decode as a file protocol message before its size is checked; frames over
        // 12288 bytes are refused even when valid.
        val message = FileProtocolCodec.decode(encodedMessage) ?: return false
        if (encodedMessage.size > 12288) return false
        // An offer is routed by the size of the whole file it announces; chunks and other control
        // frames by their own encoded size.
        val byteCount = (message as? FileOffer)?.byteCount ?: encodedMessage.size.toLong()
        val kind = if (message is FileChunk) PrivateDeliveryKind.FILE_CHUNK else PrivateDeliveryKind.FILE_CONTROL
        val plan = planPrivateDelivery(
            peerId = peerId, kind = kind, frameBytes = encodedMessage.size,
            routeByteCount = byteCount, fileBytes = (message as? FileOffer)?.byteCount,
            localPeerReachable = authenticatedLocalLanSender != null
        ) ?: return false
        val resolution = PrivateRouteDispatch().resolve(plan, authenticatedLocalLanSender, allowBleOrCourier) {
            planPrivateDelivery(
                peerId = peerId, kind = kind, frameBytes = encodedMessage.size,
                routeByteCount = byteCount, fileBytes = (message as? FileOffer)?.byteCount,
                localPeerReachable = false
            )
        }
        if (resolution == PrivateRouteResolution.DeliveredDirect) return true
        return (resolution as? PrivateRouteResolution.SendOverMesh)?.plan?.let {
            sendPrivatePayload(
                peerId, PrivateMsgType.FILE_TRANSFER, encodedMessage, "file-${message::class.simpleName}", repl = false,
                plan = it, authenticated = message is FileAck, stableMessageId = stableMessageId
            )
        } ?: false
    }

    fun sendCircleControlMessage(peerId: ByteArray, encodedMessage: ByteArray): Boolean {
        if (isPeerBlocked(toHex(peerId))) return false
        val envelope = CircleTransportCodec.decode(encodedMessage) ?: return false
        if (encodedMessage.size > 12288) return false
        // Circle control is planned without a LAN path, so it goes only over the mesh.
        val plan = planPrivateDelivery(
            peerId = peerId, kind = PrivateDeliveryKind.CIRCLE_CONTROL, frameBytes = encodedMessage.size,
            routeByteCount = encodedMessage.size.toLong(), fileBytes = null,
            localPeerReachable = false
        ) ?: return false
        return sendPrivatePayload(
            peerId, PrivateMsgType.CIRCLE_CONTROL, encodedMessage,
            "circle-${envelope.kind.name.lowercase()}", repl = false, plan = plan
        )
    }

}
