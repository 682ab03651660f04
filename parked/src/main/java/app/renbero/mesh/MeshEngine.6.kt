package app.renbero.mesh

import android.content.Context
import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.PrivateMsgType
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.crypto.noise.NoiseSessionManager
import app.renbero.mesh.ble.BleCentral
import app.renbero.mesh.ble.BlePeripheral
import app.renbero.prefs.AppPrefs
import app.renbero.protocol.toHex
import app.renbero.shared.circle.CircleTransportCodec
import app.renbero.shared.core.QueueClass
import app.renbero.shared.trust.TrustControlCodec
import app.renbero.shared.trust.TrustControlMessage
import app.renbero.store.CourierBag
import app.renbero.store.MeshMetrics
import app.renbero.store.SealedOutbox
import app.renbero.store.TrustConsentStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MeshEngine(
    private val context: Context,
    private val scope: CoroutineScope,
    private val identity: IdentityKeys
) {
    private var central: BleCentral? = null
    private var peripheral: BlePeripheral? = null

    /**
     * Any failure in building a required component calls fatal, so the engine never runs with one
     * of them missing.
     */
    private val localPeerId: ByteArray = runCatching {
        NoiseCrypto.peerIdFromStatic(identity.staticPublicKey())
    }.getOrElse {
        fatal("peer id from identity", it)
    }
    private val registry = runCatching { PeerRegistry() }.getOrElse {
        fatal("peer registry", it)
    }
    private val sessions = NoiseSessionManager(identity, ::nowMillis)

    private val _events = MutableSharedFlow<MeshEvent>(extraBufferCapacity = 64)

    private val outbox = runCatching { SealedOutbox(context) }.getOrElse {
        fatal("sealed outbox", it)
    }
    private val courierBag = runCatching { CourierBag(context) }.getOrElse {
        fatal("courier bag", it)
    }
    private val trustConsents = runCatching { TrustConsentStore(context, identity) }.getOrElse {
        fatal("trust consent store", it)
    }
    private val privateDeliveryCoordinator = runCatching { PrivateDeliveryCoordinator() }.getOrElse {
        fatal("private delivery coordinator", it)
    }
    private val metrics = runCatching { MeshMetrics(context) }.getOrElse {
        fatal("mesh metrics", it)
    }
    private val appPrefs = runCatching { AppPrefs(context) }.getOrElse {
        fatal("app prefs", it)
    }
    private val _trustRequests = MutableStateFlow(trustConsents.snapshot())

    private fun signTrustControl(unsigned: TrustControlMessage): TrustControlMessage {
        // Signing input is built from the unsigned form, so an already-signed message here would
        // produce a signature that verifyTrustControl cannot reproduce.
        require(unsigned.signature.isEmpty())
        return unsigned.copy(
            signature = Ed25519Keys.sign(identity.signingPrivateKey(), TrustControlCodec.signingInput(unsigned))
        )
    }

    private fun verifyTrustControl(message: TrustControlMessage, envelopeOrigin: ByteArray): Boolean {
        // The signature is checked over the message with its signature cleared, the same form
        // signTrustControl signs, so both sides feed identical bytes to the codec's signingInput.
        if (message.signature.size != 64 ||
            !message.actorPeerId().contentEquals(envelopeOrigin) ||
            !NoiseCrypto.peerIdFromStatic(message.requesterNoisePublicKey).contentEquals(message.requesterPeerId) ||
            !NoiseCrypto.peerIdFromStatic(message.recipientNoisePublicKey).contentEquals(message.recipientPeerId) ||
            !Ed25519Keys.verify(
                message.actorSigningPublicKey(),
                TrustControlCodec.signingInput(message.copy(signature = ByteArray(0))),
                message.signature
            )
        ) return false
        val localIsRequester = message.requesterPeerId.contentEquals(localPeerId)
        // A trust-control message must name the local peer as exactly one of requester or
        // recipient; being both or neither fails.
        if (localIsRequester == message.recipientPeerId.contentEquals(localPeerId)) return false
        val localNoiseMatches = if (localIsRequester) {
            message.requesterNoisePublicKey.contentEquals(identity.staticPublicKey())
        } else {
            message.recipientNoisePublicKey.contentEquals(identity.staticPublicKey())
        }
        val localSigningMatches = if (localIsRequester) {
            message.requesterSigningPublicKey.contentEquals(identity.signingPublicKey())
        } else {
            message.recipientSigningPublicKey.contentEquals(identity.signingPublicKey())
        }
        if (!localNoiseMatches || !localSigningMatches) return false
        val remotePeerId = if (localIsRequester) message.recipientPeerId else message.requesterPeerId
        val remoteNoise = if (localIsRequester) message.recipientNoisePublicKey else message.requesterNoisePublicKey
        val remoteSigning = if (localIsRequester) message.recipientSigningPublicKey else message.requesterSigningPublicKey
        // The remote side's keys must match an authenticated announce already held in the
        // registry; an unknown peer or a key mismatch rejects the message.
        val peer = registry.get(remotePeerId) ?: return false
        return peer.authenticatedAnnounce &&
            peer.staticPublicKey?.contentEquals(remoteNoise) == true &&
            peer.signingPublicKey?.contentEquals(remoteSigning) == true
    }

    private fun sendTrustControl(message: TrustControlMessage, peerId: ByteArray): Boolean {
        val payload = runCatching { TrustControlCodec.encode(message) }.getOrNull()
            ?: return false
        val deliveryPlan = planPrivateDelivery(
            peerId = peerId,
            kind = PrivateDeliveryKind.TRUST_CONTROL,
            frameBytes = payload.size,
            routeByteCount = payload.size.toLong()
        ) ?: return false
        return sendPrivatePayload(
            peerId = peerId,
            type = PrivateMsgType.TRUST_CONTROL,
            body = payload,
            textForLog = "trust-${message.kind.name.lowercase()}",
            emitChatTx = false,
            plan = deliveryPlan
        )
    }

    /**
     * The default time lets callers pass a fixed timestamp so snapshot expiry is judged against
     * one clock value.
     */
    private fun refreshTrustRequests(nowMs: Long = System.currentTimeMillis()) {
        _trustRequests.value = trustConsents.snapshot(nowMs)
    }

    /** Send an encoded circle-control message privately; returns its message id once durably queued, else null. */
    fun queueCircleControlMessage(
        peerId: ByteArray,
        remoteStaticPublicKey: ByteArray,
        encodedMessage: ByteArray
    ): ByteArray? {
        if (isPeerBlocked(peerId.toHex())) return null
        // The payload must decode as a circle envelope; its kind is used only to build the log
        // label.
        val envelope = CircleTransportCodec.decode(encodedMessage) ?: return null
        if (encodedMessage.size > 12288) return null
        val deliveryPlan = planPrivateDelivery(
            peerId = peerId,
            kind = PrivateDeliveryKind.CIRCLE_CONTROL,
            frameBytes = encodedMessage.size,
            routeByteCount = encodedMessage.size.toLong()
        ) ?: return null
        // Set only through the onDurablyQueued callback, so a send that succeeds without a durable
        // copy still returns null.
        var queuedMessageId: ByteArray? = null
        val sent = sendPrivatePayload(
            peerId = peerId,
            type = PrivateMsgType.CIRCLE_CONTROL,
            body = encodedMessage,
            textForLog = "circle-${envelope.kind.name.lowercase()}",
            emitChatTx = false,
            plan = deliveryPlan,
            onDurablyQueued = { queuedMessageId = it.copyOf() },
            remoteStaticHint = remoteStaticPublicKey
        )
        return if (sent) queuedMessageId else null
    }

    private fun planPrivateDelivery(
        peerId: ByteArray,
        kind: PrivateDeliveryKind,
        frameBytes: Int,
        routeByteCount: Long,
        fileBytes: Long? = null,
        localPeerReachable: Boolean = false
    ): PrivateDeliveryPlan? {
        val peer = registry.get(peerId)
        // Counts links in both BLE roles, central-ready plus peripheral subscribers, as input to
        // route planning.
        val activeLinkCount = (central?.readyAddresses() ?: emptyList()).size +
            (peripheral?.subscriberAddresses() ?: emptyList()).size
        val outcome = privateDeliveryCoordinator.plan(
            kind = kind,
            frameBytes = frameBytes,
            routeByteCount = routeByteCount,
            fileBytes = fileBytes,
            localCapabilities = localCapabilities(),
            remoteCapabilities = peer?.capabilities,
            mode = appPrefs.transportPolicy(),
            bleActive = peer?.connected == true,
            activeLinkCount = activeLinkCount,
            localPeerReachable = localPeerReachable,
            meshQueueDepth = outbox.size() + courierBag.size(),
            recentDeliveryAcks = metrics.deliveryAcksReceived
        )
        return when (outcome) {
            is PrivateDeliveryOutcome.Planned -> {
                emitRouteDecision(peerId, outcome.plan.contentClass, outcome.plan.route)
                outcome.plan
            }
            is PrivateDeliveryOutcome.Rejected -> {
                // A rejection may still carry a route, which is reported so route decisions are
                // emitted for both outcomes.
                outcome.route?.let { emitRouteDecision(peerId, kind.contentClass(), it) }
                when (outcome.reason) {
                    PrivateDeliveryRejection.ROUTE_TRANSPORT_NOT_NEGOTIATED ->
                        emitStatus("CAPABILITY route rejected ${kind.name} → ${peerId.toHex().take(8)}")
                    PrivateDeliveryRejection.FILE_ROUTE_NOT_ACTIVE ->
                        emitStatus("FILE waiting: ${outcome.route?.reason?.name ?: "no route"}")
                    PrivateDeliveryRejection.CAPABILITY_MISMATCH ->
                        emitStatus("CAPABILITY rejected ${kind.name} → ${peerId.toHex().take(8)}")
                    PrivateDeliveryRejection.INVALID_REQUEST ->
                        emitStatus("Private delivery request rejected")
                }
                null
            }
        }
    }

    private fun sendPrivatePayload(
        peerId: ByteArray,
        type: PrivateMsgType,
        body: ByteArray,
        textForLog: String,
        emitChatTx: Boolean,
        plan: PrivateDeliveryPlan,
        onDurablyQueued: ((ByteArray) -> Unit)? = null,
        remoteStaticHint: ByteArray? = null,
        redundantSealedCopy: Boolean = false,
        beginNoiseWhenMissing: Boolean = true,
        stableMessageId: ByteArray? = null
    ): Boolean {
        if (isPeerBlocked(peerId.toHex())) return false
        if (body.isEmpty() || body.size > 12288) return false
        // A static-key hint must be 32 bytes and hash to the same peer id, which keeps a hint from
        // routing a message to a different peer's key.
        if (remoteStaticHint != null &&
            (remoteStaticHint.size != 32 ||
                !NoiseCrypto.peerIdFromStatic(remoteStaticHint).contentEquals(peerId))
        ) return false
        // A stable id lets a resend keep the same message id; it is copied so later changes to the
        // caller's array cannot alter the queued id.
        val messageId = stableMessageId?.copyOf() ?: NoiseCrypto.secureRandomBytes(8)
        val plain = encodePrivateEnvelope(type, messageId, body)
        val queueClass = plan.queueClass
        val session = sessions.getSession(peerId)
        if (session != null) {
            // An open session whose remote key differs from the hint is refused rather than used.
            if (remoteStaticHint != null &&
                !session.remoteStaticPublicKey.contentEquals(remoteStaticHint)
            ) return false
            // The durable copy is stored before encrypting, so a send that fails afterwards can
            // still be retried from the outbox.
            if (!ensureDurablePrivateCopy(peerId, messageId, plain, session.remoteStaticPublicKey, queueClass)) return false
            val sent = sendEncrypted(peerId, session.encrypt(plain), "dm-enc", queueClass)
            // The extra sealed copy is read back from the outbox by message id, so it is sent only
            // if ensureDurablePrivateCopy actually stored it.
            if (redundantSealedCopy) {
                outbox.forPeer(peerId)
                    .firstOrNull { it.messageId.contentEquals(messageId) }
                    ?.let { sendSealedMail(peerId, it, QueueClass.CONTROL) }
            }
            val via = if (registry.get(peerId)?.connected == true) "direct" else "mesh"
            metrics.privateSent++
            emitPrivateTxIfNeeded(emitChatTx, peerId, messageId, textForLog, plain.size, if (sent) "dm-$via" else "dm-queued")
            // A false result from sendEncrypted means no link took the frame, so the message is
            // also queued sealed; the call still returns true because the durable copy exists.
            if (!sent) enqueueSealedOrFail(peerId, messageId, plain, "no-links", queueClass)
            onDurablyQueued?.invoke(messageId)
            return true
        }
        val peer = registry.get(peerId)
        val connected = peer?.connected == true
        val staticCopy = peer?.staticPublicKey ?: remoteStaticHint
        // With a known static key and no live link, or when a handshake is not wanted, the message
        // goes out sealed and stored instead of starting Noise.
        if (staticCopy != null && (!connected || !beginNoiseWhenMissing)) {
            val queued = sendSealedAndOutbox(peerId, messageId, plain, staticCopy, textForLog, emitChatTx, queueClass)
            if (queued) onDurablyQueued?.invoke(messageId)
            return queued
        }
        // The durable copy is written before the handshake starts, so a failed or dropped
        // handshake still leaves the message in the outbox.
        if (staticCopy != null &&
            !ensureDurablePrivateCopy(peerId, messageId, plain, staticCopy, queueClass)
        ) return false
        val hs = sessions.beginInitiator(peerId)
        // If the handshake queue refuses the payload, fall back to sealed delivery when a static
        // key is known; otherwise report OutboxFailed and return false.
        if (!sessions.queueWhileHandshaking(peerId, plain)) {
            if (staticCopy != null) {
                val queued = sendSealedAndOutbox(peerId, messageId, plain, staticCopy, textForLog, emitChatTx, queueClass)
                if (queued) onDurablyQueued?.invoke(messageId)
                return queued
            }
            metrics.outboxFailed++
            scope.launch { _events.emit(MeshEvent.OutboxFailed(peerId.toHex(), messageId.toHex(), "handshake queue unavailable")) }
            return false
        }
        if (hs != null) {
            sendHandshakePacket(hs.peerId, hs.handshakeBytes)
            emitStatus("Noise handshake → ${peerId.toHex().take(8)}…")
            emitPrivateTxIfNeeded(emitChatTx, peerId, messageId, textForLog, plain.size, "dm queued+handshake")
            // onDurablyQueued fires only when a static key allowed a durable copy; without one the
            // message lives only in the handshake queue.
            if (staticCopy != null) onDurablyQueued?.invoke(messageId)
            return true
        }
        emitPrivateTxIfNeeded(emitChatTx, peerId, messageId, textForLog, plain.size, "dm queued")
        if (staticCopy != null) onDurablyQueued?.invoke(messageId)
        return true
    }

    companion object
}
