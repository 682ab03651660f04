package app.renbero.mesh

import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.PrivateEnvelopeCodec
import app.renbero.crypto.PrivateMsgType
import app.renbero.prefs.AppPrefs
import app.renbero.protocol.BinaryProtocol
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.PacketType
import app.renbero.protocol.toHex
import app.renbero.shared.core.QueueClass
import app.renbero.shared.trust.TrustCapability
import app.renbero.store.CourierBag
import app.renbero.store.MeshMetrics
import app.renbero.store.PrivateDeliveryQueueDrainer
import app.renbero.store.SealedBox
import app.renbero.store.SealedOutbox
import app.renbero.store.SyncCodec
import java.util.Locale
import kotlinx.coroutines.launch

class MeshEngine(
    private val identity: IdentityKeys,
    private val registry: PeerRegistry,
    private val appPrefs: AppPrefs,
) {
    private val outbox = SealedOutbox()
    private val courierBag = CourierBag()
    private val metrics = MeshMetrics()

    private val relayLimiter = TokenBucketRateLimiter(maxTokens = 40.0, refillPerSecond = 20.0)

    private fun encodePrivateEnvelope(
        type: PrivateMsgType,
        messageId: ByteArray,
        body: ByteArray = ByteArray(0),
    ): ByteArray =
        PrivateEnvelopeCodec.create(
            identityPublicKey = localPeerId,
            staticPublicKey = identity.staticPublicKey(),
            signingPublicKey = identity.signingPublicKey(),
            signingPrivateKey = identity.signingPrivateKey(),
            createdAtMs = System.currentTimeMillis(),
            type = type,
            messageId = messageId,
            body = body,
        )

    private fun sendDeliveryAck(peerId: ByteArray, messageId: ByteArray) {
        val plain = encodePrivateEnvelope(PrivateMsgType.DELIVERY_ACK, messageId)
        val s = sessions.getSession(peerId)
        // An open session is preferred. Without one, the ACK is sealed to the sender's static key,
        // so it can only be sent if that key is known from the registry.
        if (s != null) {
            sendEncrypted(peerId, s.encrypt(plain), hint = "delivery-ack", queueClass = QueueClass.CONTROL)
            return
        }
        val sk = registry.get(peerId)?.staticPublicKey
        if (sk == null) {
            emitStatus("Cannot ACK sealed message: sender key unknown")
            return
        }
        sendSealedMail(peerId, SealedBox.seal(sk, plain), queueClass = QueueClass.CONTROL)
    }

    /**
     * Acknowledges a private delivery reported over an authenticated LAN link.
     * Both ids must be 8 bytes long.
     */
    fun acknowledgePrivateDeliveryFromAuthenticatedLan(peerId: ByteArray, messageId: ByteArray): Boolean {
        // Ids of any other length are rejected here without touching the outbox or courier bag.
        if (peerId.size != 8 || messageId.size != 8) return false
        return acknowledgePrivateDelivery(peerId, messageId)
    }

    private fun acknowledgePrivateDelivery(peerId: ByteArray, messageId: ByteArray): Boolean {
        val result = PrivateDeliveryQueueDrainer(outbox, courierBag).acknowledge(peerId, messageId)
        // The outbox and the courier bag are checked separately. One ACK may clear an entry from
        // either or both, and each removal updates its own metric.
        if (result.outboxRemoved) {
            metrics.outboxFlushed++
            scope.launch {
                _events.emit(MeshEvent.OutboxFlushed(peerId.toHex(), 1))
            }
            emitStatus(
                "Outbox ACK ← ${peerId.toHex().take(8)} id=${messageId.toHex().take(8)}",
            )
        }
        if (result.courierRemoved) {
            metrics.courierDelivered++
            emitStatus(
                "Courier ACK ← ${peerId.toHex().take(8)} id=${messageId.toHex().take(8)}",
            )
        }
        return result.removedAny
    }

    private fun flushCourierBagFor(peerId: ByteArray) {
        courierBag.pruneExpired()
        // Entries created before the historical cutoff are held back.
        val cutoffMs = fieldHistoricalPrivateFlushCutoffMs
        val pool =
            courierBag.forDest(peerId)
                .filter { cutoffMs == null || it.createdMs >= cutoffMs }
                .take(8)
        if (pool.isEmpty()) return
        var n = 0
        for (c in pool) {
            // Only entries whose send succeeds are marked as awaiting ACK. The others stay
            // eligible for the next flush to this peer.
            if (sendSealedMail(peerId, c.sealedPayload, QueueClass.MEDIA_PREVIEW, c.messageId, c.createdMs)) {
                courierBag.markAwaitingAck(c.messageId)
                n++
            }
        }
        if (n > 0) emitStatus("Courier offered $n → ${peerId.toHex().take(8)}; awaiting ACK")
    }

    private fun flushOutboxFor(peerId: ByteArray) {
        outbox.pruneExpired()
        val now = System.currentTimeMillis()
        val cutoffMs = fieldHistoricalPrivateFlushCutoffMs
        val pool =
            outbox.forPeer(peerId)
                .filter { it.nextAttemptMs <= now && (cutoffMs == null || it.createdMs >= cutoffMs) }
                .take(8)
        if (pool.isEmpty()) return
        var n = 0
        val destHex = peerId.toHex()
        for (e in pool) {
            val ok =
                when (e.queueClass) {
                    QueueClass.TEXT -> hasActiveTrust(destHex, TrustCapability.CHAT, now)
                    QueueClass.FILE_CONTROL,
                    QueueClass.FILE_CHUNK,
                    QueueClass.MEDIA_PREVIEW,
                    -> hasActiveTrust(destHex, TrustCapability.FILES, now)
                    // CONTROL traffic, such as ACKs and sync requests, never needs a trust
                    // capability.
                    QueueClass.CONTROL -> true
                }
            if (!ok) {
                // An entry whose trust capability has lapsed is dropped for good rather than
                // deferred, so it will not be retried if trust is later restored.
                outbox.removeForPeer(e.messageId, peerId)
                continue
            }
            val sent = sendSealedMail(peerId, e, e.queueClass)
            // The attempt is recorded whether or not the send succeeded. A false result means the
            // entry reached its attempt limit, so the failure event is emitted and it is not
            // counted as sent.
            if (!outbox.recordAttempt(e.messageId)) {
                metrics.outboxFailed++
                scope.launch {
                    _events.emit(
                        MeshEvent.OutboxFailed(
                            destPeerIdHex = destHex,
                            messageIdHex = e.idHex(),
                            reason = "max attempts without delivery ACK",
                        ),
                    )
                }
                continue
            }
            if (sent) n++
        }
        if (n > 0) emitStatus("Outbox retried $n → ${destHex.take(8)}; awaiting ACK")
    }

    /** Asks the peer for messages from the last six hours. */
    private fun requestSyncFrom(peerId: ByteArray) {
        // 6 * 3600_000 ms is six hours, so the request asks for messages newer than now minus six
        // hours.
        val payload = SyncCodec.encodeRequest(System.currentTimeMillis() - 6 * 3600_000L)
        val pkt = RenbeRoPacket(
            type = PacketType.REQUEST_SYNC,
            ttl = originTtl(PacketType.REQUEST_SYNC),
            timestamp = System.currentTimeMillis(),
            senderId = localPeerId,
            recipientId = peerId.copyOf(),
            payload = payload,
        )
        originate(pkt, hint = "request-sync", queueClass = QueueClass.CONTROL)
    }

    private fun maybeRelay(packet: RenbeRoPacket, ingressAddress: String) {
        val out =
            RelayPolicy.decide(
                packet = packet,
                localPeerId = localPeerId,
            ).relayPacket ?: return
        // All relays share the single "global" bucket of 40 tokens, refilled at 20 per second.
        // Over that rate, packets are dropped and counted rather than queued.
        if (!relayLimiter.tryAcquire("global")) {
            metrics.relayDropped++
            return
        }
        scope.launch {
            relay(out, this@MeshEngine, ingressAddress)
        }
    }

    private fun floodEncoded(
        encoded: ByteArray,
        excludeAddress: String?,
        queueClass: QueueClass = QueueClass.TEXT,
    ): Int {
        val readyCentralAddresses = central?.readyAddresses().orEmpty()
        val subscribedPeripheralAddresses = peripheral?.subscriberAddresses().orEmpty()
        val ingressPeer = excludeAddress?.let { authenticatedLinkPeers[normalizeLinkAddress(it)] }
        // Links are matched to the ingress peer by logical key as well as by address, so a peer
        // reachable over both central and peripheral links is not sent its own packet back over
        // the other transport.
        val links =
            (readyCentralAddresses.map { address ->
                FanoutLink(
                    address = address,
                    logicalPeerKey = logicalPeerKey(address),
                    transport = FanoutTransport.CENTRAL,
                )
            } +
                subscribedPeripheralAddresses.map { address ->
                    FanoutLink(
                        address = address,
                        logicalPeerKey = logicalPeerKey(address),
                        transport = FanoutTransport.PERIPHERAL,
                    )
                }).filterNot { link ->
                (excludeAddress?.equals(link.address, ignoreCase = true) == true) ||
                    (ingressPeer?.equals(link.logicalPeerKey, ignoreCase = true) == true)
            }
        // The frame is decoded only to pick fanout hints. If decoding fails, the type and
        // recipient are null and the encoded bytes are still sent.
        val packet = BinaryProtocol.decode(encoded)
        val selected =
            Fanout.selectLinks(
                links = links,
                encodedPacket = encoded,
                forceFullFlood = Fanout.requiresFullFlood(packet?.type),
                preferredPeerKey = packet?.recipientId?.let { "peer:${it.toHex()}" },
                deterministicFanout = appPrefs.deterministicFanout(),
                random = random,
            )
        val selectedCentralAddresses = selected.filter { it.transport == FanoutTransport.CENTRAL }.map { it.address }
        val selectedPeripheralAddresses = selected.filter { it.transport == FanoutTransport.PERIPHERAL }.map { it.address }
        val wrote = central?.writeToAddresses(selectedCentralAddresses, encoded, queueClass) ?: 0
        val sent = wrote + (peripheral?.notifyAddresses(selectedPeripheralAddresses, encoded, queueClass) ?: 0)
        return sent
    }

    /**
     * Authenticated links map to their peer key, so one peer on two transports counts once;
     * unauthenticated links get a per-address key, and each such address counts as a separate
     * peer.
     */
    private fun logicalPeerKey(address: String): String =
        authenticatedLinkPeers[normalizeLinkAddress(address)] ?: "link:${normalizeLinkAddress(address)}"

    /**
     * Addresses are upper-cased with Locale.ROOT so map lookups and comparisons do not depend on
     * the device locale.
     */
    private fun normalizeLinkAddress(address: String): String = address.uppercase(Locale.ROOT)

    private fun logicalPeerCount(): Int {
        val readyCentralAddresses = central?.readyAddresses().orEmpty()
        val subscribedPeripheralAddresses = peripheral?.subscriberAddresses().orEmpty()
        // Central and peripheral addresses are merged, then deduplicated by logical key, so the
        // count gives distinct peers, not raw links.
        return (readyCentralAddresses + subscribedPeripheralAddresses)
            .map(::logicalPeerKey)
            .toSet()
            .size
    }

    private fun originTtl(type: PacketType): Int =
        RelayTrafficPolicy.originTtl(
            type = type,
            logicalPeerCount = logicalPeerCount(),
            tuning = appPrefs.adaptiveRelayTuning(),
        )

    internal fun injectRawFrameForFieldTest(raw: ByteArray): Boolean {
        // Empty frames and frames over 1024 bytes are refused. The return value is true only if at
        // least one link accepted the write.
        if (raw.isEmpty() || raw.size > 1024) return false
        return floodEncoded(raw, excludeAddress = null, queueClass = QueueClass.CONTROL) > 0
    }

}
