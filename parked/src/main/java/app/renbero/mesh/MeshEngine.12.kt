package app.renbero.mesh

import app.renbero.crypto.PrivateMsgType
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.protocol.toHex
import app.renbero.shared.circle.CircleTransportCodec
import app.renbero.shared.file.FileProtocolCodec
import app.renbero.shared.trust.TrustCapability
import app.renbero.shared.trust.TrustControlCodec
import app.renbero.shared.trust.TrustControlKind
import app.renbero.shared.trust.TrustProofMethod
import app.renbero.shared.trust.TrustTranscript
import app.renbero.store.DeliveredMessageSet
import app.renbero.store.MeshMetrics
import app.renbero.store.PendingPrivateChat
import app.renbero.store.PrivateChatCommitCoordinator
import app.renbero.store.PrivateChatCommitResult
import app.renbero.store.TrustConsentStore
import app.renbero.store.TrustedContactStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class MeshEngine {
    companion object

    @Volatile private var circleControlHandler: ((String, ByteArray, Long) -> Boolean)? = null

    private lateinit var registry: PeerRegistry
    private lateinit var trustedContacts: TrustedContactStore
    private lateinit var trustConsents: TrustConsentStore
    private lateinit var privateChatCommits: PrivateChatCommitCoordinator
    private lateinit var trustFieldEvidence: TrustConsentFieldEvidence

    private lateinit var metrics: MeshMetrics

    internal lateinit var _events: MutableSharedFlow<MeshEvent>
    private lateinit var scope: CoroutineScope

    private lateinit var deliveredMessages: DeliveredMessageSet

    // Handles an incoming decoded private payload: checks authorization and blocking,
    // then dispatches by payload type.
    private fun handleDecodedPrivate(inner: DecodedPrivate, ttl: Int) {
        // Authorization runs before the receive counter, so rejected delegated operations are not
        // counted in privateReceived.
        if (!authorizeDelegatedOperation(
                inner.originPeerId,
                inner.type,
            )
        ) {
            emitStatus("Delegated operation rejected: missing permission or revoked certificate")
            return
        }
        metrics.privateReceived++
        if (isPeerBlocked(inner.originPeerId.toHex()) &&
            (inner.type == PrivateMsgType.CHAT ||
                inner.type == PrivateMsgType.FILE_TRANSFER ||
                inner.type == PrivateMsgType.CIRCLE_CONTROL ||
                inner.type == PrivateMsgType.TRUST_CONTROL)
        ) {
            emitStatus("Blocked private payload suppressed ← ${inner.originPeerId.toHex().take(8)}")
            return
        }
        when (inner.type) {
            PrivateMsgType.CHAT -> {
                val sender = inner.originPeerId.toHex()
                // Chat needs an active CHAT trust capability for the sender, and files need FILES.
                // A denial is recorded as field evidence and is not acked.
                if (!hasActiveTrust(sender, TrustCapability.CHAT)) {
                    trustFieldEvidence.record("chat_denied")
                    emitStatus("Unconsented private chat rejected ← ${sender.take(8)}")
                    return
                }
                // The body is decoded as UTF-8. Invalid bytes become replacement characters rather
                // than failing.
                val bodyText = String(inner.body, Charsets.UTF_8)
                val prof = registry.get(inner.originPeerId)
                val pending = PendingPrivateChat(
                    peerFingerprintHex = inner.originPeerId.toHex(),
                    messageIdHex = inner.messageId.toHex(),
                    body = bodyText,
                    ttl = ttl,
                    senderNickname = prof?.alias ?: prof?.nickname,
                    senderStaticPublicKey = inner.originFingerprint,
                    senderVerified =
                        trustedContacts.isVerifiedIdentity(
                            peerRawId = inner.originPeerId,
                            staticPublicKey = inner.originFingerprint,
                        ),
                    createdAtMillis = inner.createdAtMs,
                )
                // Only COMMITTED and DUPLICATE send a delivery ack. PENDING and REJECTED leave the
                // message unacknowledged so the sender resends it.
                when (privateChatCommits.accept(pending)) {
                    PrivateChatCommitResult.COMMITTED -> {
                        metrics.privateChatReceived++
                        scope.launch { _events.emit(pending.toMeshEvent()) }
                        sendDeliveryAck(inner.originPeerId, inner.messageId)
                    }

                    // A replay is acked again because the first ack may have been lost; no event
                    // is emitted a second time.
                    PrivateChatCommitResult.DUPLICATE -> {
                        sendDeliveryAck(inner.originPeerId, inner.messageId)
                        emitStatus("Private replay suppressed id=${inner.messageId.toHex().take(8)}")
                    }

                    PrivateChatCommitResult.PENDING ->
                        emitStatus("Private timeline transaction pending; message not acknowledged")

                    PrivateChatCommitResult.REJECTED ->
                        emitStatus("Private timeline transaction conflict; message not acknowledged")
                }
            }
            // Only delivery acks settle pending private delivery. Read receipts are surfaced as
            // events alone.
            PrivateMsgType.DELIVERY_ACK -> {
                metrics.deliveryAcksReceived++
                acknowledgePrivateDelivery(inner.originPeerId, inner.messageId)
                scope.launch { _events.emit(MeshEvent.Ack(inner.originPeerId.toHex(), inner.messageId.toHex(), isReadReceipt = false)) }
            }
            PrivateMsgType.READ_RECEIPT -> {
                scope.launch { _events.emit(MeshEvent.Ack(inner.originPeerId.toHex(), inner.messageId.toHex(), isReadReceipt = true)) }
            }

            PrivateMsgType.FILE_TRANSFER -> {
                val sender = inner.originPeerId.toHex()
                if (!hasActiveTrust(sender, TrustCapability.FILES)) {
                    trustFieldEvidence.record("files_denied")
                    emitStatus("Unconsented file transfer rejected ← ${sender.take(8)}")
                    return
                }
                // The ack below goes out even when the id was already seen or the body fails to
                // decode. Such a file is never emitted, but the sender still stops resending.
                if (
                    deliveredMessages.markIfNew(
                        inner.originPeerId,
                        inner.messageId,
                    ) &&
                    FileProtocolCodec.decode(inner.body) != null
                ) {
                    // The body is copied before the async emit so the event does not share the
                    // incoming array.
                    scope.launch {
                        _events.emit(
                            MeshEvent.FileTransferReceived(
                                inner.originPeerId.toHex(),
                                inner.body.copyOf(),
                            )
                        )
                    }
                }
                sendDeliveryAck(inner.originPeerId, inner.messageId)
            }
            // An id already delivered is acked without decoding, so a resend after a lost ack
            // never reaches the handler twice.
            PrivateMsgType.CIRCLE_CONTROL -> {
                if (
                    deliveredMessages.contains(
                        inner.originPeerId,
                        inner.messageId,
                    )
                ) {
                    sendDeliveryAck(inner.originPeerId, inner.messageId)
                    return
                }
                val envelope = CircleTransportCodec.decode(inner.body)
                // An undecodable envelope is dropped without an ack or a mark.
                if (envelope == null) {
                    emitStatus("Circle control rejected ← ${inner.originPeerId.toHex().take(8)}")
                    return
                }
                val fromHex = inner.originPeerId.toHex()
                val canonical = CircleTransportCodec.encode(envelope)
                // A missing handler yields null, not false, so the message counts as accepted and
                // continues. The handler receives the re-encoded envelope, not the raw body.
                if (
                    circleControlHandler?.invoke(
                        fromHex,
                        canonical,
                        System.currentTimeMillis(),
                    ) == false
                ) {
                    emitStatus("Circle control not durably accepted ← ${inner.originPeerId.toHex().take(8)}")
                    return
                }
                // Marked only after the handler reported durable acceptance. A false return leaves
                // the id unmarked and sends no ack, so the sender retries. The second markIfNew
                // also catches a copy that was marked concurrently since the contains check above.
                if (!deliveredMessages.markIfNew(inner.originPeerId, inner.messageId)) {
                    sendDeliveryAck(inner.originPeerId, inner.messageId)
                    return
                }
                scope.launch {
                    _events.emit(
                        MeshEvent.CircleControlReceived(
                            inner.originPeerId.toHex(),
                            canonical,
                        )
                    )
                }
                sendDeliveryAck(inner.originPeerId, inner.messageId)
            }
            PrivateMsgType.TRUST_CONTROL -> {
                // Same replay short-cut as circle control: an already-delivered trust control is
                // only acked.
                if (deliveredMessages.contains(inner.originPeerId, inner.messageId)) {
                    sendDeliveryAck(inner.originPeerId, inner.messageId)
                    return
                }
                val message = TrustControlCodec.decode(inner.body)
                if (message == null || !verifyTrustControl(message, inner.originPeerId)) {
                    emitStatus("Trust control rejected ← ${inner.originPeerId.toHex().take(8)}")
                    return
                }
                // One timestamp is used for the window check, the refresh and the follow-up proof
                // steps, so they all agree on "now".
                val nowMs = System.currentTimeMillis()
                // Rejects expired messages and ones created more than five minutes in the future.
                if (
                    nowMs >= message.expiresAtMs ||
                    message.createdAtMs > nowMs + 300_000L
                ) {
                    emitStatus("Expired trust control rejected ← ${inner.originPeerId.toHex().take(8)}")
                    return
                }
                // Computed before the record call, because after recordRequest the row exists and
                // a first-time request would no longer look new.
                val newRequest = message.kind == TrustControlKind.REQUEST &&
                    trustConsents.get(message.requestId) == null
                val accepted = when (message.kind) {
                    TrustControlKind.REQUEST -> trustConsents.recordRequest(message)
                    TrustControlKind.ACCEPT -> trustConsents.recordAcceptance(message)
                    TrustControlKind.DECLINE -> trustConsents.recordDecline(message)
                    TrustControlKind.ACK -> trustConsents.recordProofAck(message)
                    TrustControlKind.REVOKE -> trustConsents.recordRevoke(message)
                    // A grant is honoured only when a stored acceptance exists and its SHA-256
                    // transcript over the stored request and acceptance equals the one the grant
                    // carries. Any hashing failure is treated as a mismatch.
                    TrustControlKind.GRANT -> {
                        val row = trustConsents.get(message.requestId)
                        val transcript = row?.acceptance?.let { acceptance ->
                            runCatching {
                                NoiseCrypto.sha256(
                                    TrustTranscript.input(row.request, acceptance)
                                )
                            }.getOrNull()
                        }
                        transcript != null &&
                            transcript.contentEquals(message.transcriptSha256) &&
                            trustConsents.activateGrant(message)
                    }
                }
                if (accepted) {
                    trustFieldEvidence.record(
                        when (message.kind) {
                            TrustControlKind.REQUEST -> "request_received"
                            TrustControlKind.ACCEPT -> "accept_received"
                            TrustControlKind.DECLINE -> "decline_received"
                            TrustControlKind.ACK -> "proof_ack_received"
                            TrustControlKind.REVOKE -> "revoke_received"
                            TrustControlKind.GRANT -> "grant_received"
                        }
                    )
                } else {
                    emitStatus("Trust control not durably accepted ← ${inner.originPeerId.toHex().take(8)}")
                    return
                }
                // Only reached after the store accepted the message, so a rejected trust control
                // stays unmarked and a resend is processed again.
                deliveredMessages.markIfNew(inner.originPeerId, inner.messageId)
                refreshTrustRequests(nowMs)
                // For direct consent, a received ACCEPT moves on to proof confirmation and a
                // received ACK moves on to granting. Other proof methods stop after recording.
                if (
                    message.kind == TrustControlKind.ACCEPT &&
                    message.proofMethod == TrustProofMethod.DIRECT_CONSENT
                ) {
                    confirmTrustProof(
                        message.requestId.toHex(),
                        nowMs = nowMs,
                    )
                } else if (
                    message.kind == TrustControlKind.ACK &&
                    message.proofMethod == TrustProofMethod.DIRECT_CONSENT
                ) {
                    grantTrust(message.requestId.toHex(), nowMs = nowMs)
                }
                // The event fires only after the request is recorded and marked, and only once per
                // request id.
                if (newRequest) {
                    scope.launch {
                        _events.emit(MeshEvent.TrustRequestReceived(inner.originPeerId.toHex()))
                    }
                }
                sendDeliveryAck(inner.originPeerId, inner.messageId)
            }
        }
    }
}
