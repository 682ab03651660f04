package app.renbero.mesh

import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.PacketSigner
import app.renbero.crypto.PrivateEnvelopeCodec
import app.renbero.crypto.PrivateEnvelopePolicy
import app.renbero.crypto.PrivateMsgType
import app.renbero.crypto.PrivatePayload
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.crypto.noise.NoiseSessionManager
import app.renbero.protocol.BinaryProtocol
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import app.renbero.shared.trust.DeviceRevocationStatementCodec
import app.renbero.shared.trust.DeviceSerial
import app.renbero.store.CourierBag
import app.renbero.store.CourierCodec
import app.renbero.store.CourierOfferResult
import app.renbero.store.PublicHistoryCache
import app.renbero.store.SealedBox
import app.renbero.store.SyncCodec
import app.renbero.store.TrustedContactStore
import app.renbero.trust.AndroidDeviceTrustService
import app.renbero.trust.IssuedDeviceCredential

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MeshEngine(
    private val identity: IdentityKeys,
    private val registry: PeerRegistry,
    private val deviceTrust: AndroidDeviceTrustService,
    private val scope: CoroutineScope,
    private val localPeerId: ByteArray = identity.meshPeerId(),
    private val ingress: PacketIngress = PacketIngress(localPeerId),
    private val sessions: NoiseSessionManager = NoiseSessionManager(identity.staticPrivateKey()),
    private val courierBag: CourierBag = CourierBag(),
    private val trustedContacts: TrustedContactStore = TrustedContactStore(),
    private val publicCache: PublicHistoryCache =
        PublicHistoryCache.InMemory(RelayPolicy.DEFAULT_SYNC_CACHE),
    private val pendingPublic: PendingPublicMessages = PendingPublicMessages(),
    private val delegatedPeers: MutableMap<String, IssuedDeviceCredential> =
        java.util.concurrent.ConcurrentHashMap(),
    private val fieldRevokedSessionInvalidated: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet(),
) {
    companion object

    private enum class PublicMessageAuth {
        Accepted,
        Deferred,
        Rejected,
    }

    /**
     * Applies a root-signed device revocation. The statement is checked against the root's
     * signing key, whose hash must match the root identity id.
     */
    private fun handleDeviceRevocation(packet: RenbeRoPacket) {
        val statement = DeviceRevocationStatementCodec.decode(packet.payload) ?: return
        if (!NoiseCrypto.sha256(statement.rootSigningPublicKey).contentEquals(statement.rootIdentityId)) return
        val signingBytes = DeviceRevocationStatementCodec.encodeForSigning(statement)
        if (!Ed25519Keys.verify(statement.rootSigningPublicKey, signingBytes, statement.signature)) return
        // A far-future timestamp is rejected.
        if (statement.revokedAtMs > System.currentTimeMillis() + 300_000L) return
        val alreadyRevoked =
            deviceTrust.isRemotelyRevoked(statement.rootIdentityId, statement.deviceSerial)
        val accepted = deviceTrust.acceptRemoteRevocation(statement)
        // The statement is handed to the trust service even when already known; sessions are
        // only torn down for the first revocation.
        if (!accepted || alreadyRevoked) return
        // Only revoke live sessions whose serial matches the root-signed statement.
        // Unrelated delegated sessions on the same root remain connected.
        delegatedPeers.toList().forEach { (key, credential) ->
            if (!credential.certificate.rootIdentityId.contentEquals(statement.rootIdentityId) ||
                credential.certificate.serial != statement.deviceSerial
            ) return@forEach
            fieldRevokedSessionInvalidated.add(
                pairingRevocationSubjectKey(statement.rootIdentityId, statement.deviceSerial),
            )
            val peerId = runCatching { key.hexToBytes() }.getOrNull()
                ?.takeIf { it.size == 8 }
                ?: return@forEach
            sessions.invalidate(peerId)
            registry.get(peerId)?.let { info ->
                registry.setCryptoIdentity(peerId, info.fingerprint, info.fingerprintVerified, false)
            }
        }
        publishPeers()
        emitStatus("Delegated device revoked by signed root statement")
    }

    /** The revocation subject: root identity plus device serial. */
    private fun pairingRevocationSubjectKey(rootIdentityId: ByteArray, serial: app.renbero.shared.trust.DeviceSerial): String =
        rootIdentityId.toHex() + ":" + serial.copyBytes().toHex()

    /** Resolves public-message authentication, deferring signed packets whose sender key is not known yet. */
    private fun authenticatePublicMessage(packet: RenbeRoPacket): PublicMessageAuth {
        if (packet.signature == null) {
            metrics.messageUnsigned++; return PublicMessageAuth.Accepted
        }
        val senderKey = registry.get(packet.senderId)?.signingPublicKey
            ?: return PublicMessageAuth.Deferred
        if (!PacketSigner.verify(packet, senderKey)) {
            metrics.messageSigRejected++
            emitStatus("MESSAGE bad signature ← ${packet.senderId.toHex().take(8)}")
            return PublicMessageAuth.Rejected
        }
        metrics.messageSigOk++
        return PublicMessageAuth.Accepted
    }

    /** Re-checks deferred public messages from one sender, delivering those that now verify. */
    private fun flushPendingPublicFor(senderId: ByteArray) {
        val waiting = pendingPublic.takeFor(senderId)
        for (message in waiting) {
            when (authenticatePublicMessage(message.packet)) {
                PublicMessageAuth.Accepted -> deliverPublicMessage(message.packet, message.ingressAddress, fromDirectNeighbor = false)
                PublicMessageAuth.Deferred -> pendingPublic.offer(message.packet, message.ingressAddress)
                PublicMessageAuth.Rejected -> Unit
            }
        }
        if (waiting.isNotEmpty()) emitStatus("Deferred public checked ${waiting.size} ← ${senderId.toHex().take(8)}")
    }

    private fun deliverPublicMessage(packet: RenbeRoPacket, address: String?, fromDirectNeighbor: Boolean) {
        val senderId = packet.senderId.copyOf()
        registry.upsert(PeerInfo(senderId, lastSeenMs = System.currentTimeMillis(),
            address = if (fromDirectNeighbor) address else null, fromDirectNeighbor = fromDirectNeighbor))
        if (!publicCache.put(packet)) {
            emitStatus("Public replay suppressed id=${SeenSet.fingerprint(packet).take(12)}")
            return
        }
        if (isPeerBlocked(senderId.toHex())) {
            emitStatus("Blocked public message suppressed ← ${senderId.toHex().take(8)}")
            return
        }
        metrics.publicReceived++
        publishPeers()
        val senderName = registry.get(senderId)?.personAndDeviceName()
        scope.launch {
            _events.emit(MeshEvent.RxMessage(
                fromHex = senderId.toHex(),
                fromName = senderName,
                text = packet.payload.toString(Charsets.UTF_8),
                ttl = packet.ttl,
                isPublic = true,
                encrypted = false,
            ))
        }
    }

    /**
     * Anti-entropy pull: replays cached public messages since the requested time,
     * rate-limited per requesting peer.
     */
    private fun handleRequestSync(packet: RenbeRoPacket) {
        if (!RelayPolicy.decide(packet, localPeerId).deliverLocal) return
        val peer = packet.senderId.toHex()
        if (!syncGate.allow(peer)) {
            emitStatus("SYNC rate-limited ← ${peer.take(8)}")
            return
        }
        val since = SyncCodec.decodeRequest(packet.payload) ?: return
        metrics.syncRequests++
        var sent = 0
        for (entry in publicCache.since(since)) {
            // Replayed with a short TTL as a local repair packet.
            val replay = BinaryProtocol.decode(entry.wire)?.copy(ttl = 3) ?: continue
            ingress.remember(replay)
            floodEncoded(BinaryProtocol.encode(replay), null)
            sent++
        }
        metrics.syncReplies += sent
        emitStatus("SYNC reply $sent msgs → ${packet.senderId.toHex().take(8)} since=$since")
    }

    private fun handleSealedMail(packet: RenbeRoPacket) {
        if (!RelayPolicy.decide(packet, localPeerId).deliverLocal) return
        deliverOpenedSealed(packet.payload, packet.senderId.toHex(), packet.ttl)
    }

    private fun handleCourier(packet: RenbeRoPacket, ingressAddress: String?) {
        if (!RelayPolicy.decide(packet, localPeerId).deliverLocal) return
        val env = CourierCodec.decode(packet.payload) ?: run {
            emitStatus("Bad courier payload"); return
        }
        val dst = packet.recipientId
        if (dst != null && dst.contentEquals(localPeerId)) {
            // I carried this all the way home.
            deliverOpenedSealed(env.sealedPayload, packet.senderId.toHex(), packet.ttl)
            return
        }
        if (dst == null || dst.size != 8) return
        when (val r = courierBag.offer(env.messageId, dst, env.sealedPayload, (env.copiesLeft - 1).coerceAtLeast(0))) {
            is CourierOfferResult.Ok -> {
                metrics.courierCarried++
                emitStatus("Courier bag +1 → ${dst.toHex().take(8)} (bag=${courierBag.size()})")
                resprayCourier(r.entry, ingressAddress)
            }
            CourierOfferResult.Duplicate -> Unit
            CourierOfferResult.Full -> emitStatus("Courier bag full — drop")
            CourierOfferResult.Rejected -> Unit
        }
    }

    private fun deliverOpenedSealed(sealedPayload: ByteArray, fromHintHex: String, ttl: Int) {
        val inner = try {
            SealedBox.open(identity.staticPrivateKey(), sealedPayload)
        } catch (e: Exception) {
            emitStatus("Sealed open fail: ${e.message}")
            return
        }
        val decoded = decodePrivateMessage(inner, expectedPeerId = null, expectedNoiseStatic = null, allowLegacyNoise = false)
        if (decoded == null) {
            emitStatus("Bad/auth-failed sealed envelope via ${fromHintHex.take(8)}")
            return
        }
        handleDecodedPrivate(decoded, ttl)
        // Ack back only when we know which peer physically handed us the mail, and the sender is
        // not the true (remote) origin.
        val hop = runCatching { fromHintHex.hexToBytes() }.getOrNull()
            ?.takeIf { it.size == 8 }
        if ((decoded.type == PrivateMsgType.CHAT || decoded.type == PrivateMsgType.FILE_TRANSFER ||
                decoded.type == PrivateMsgType.CIRCLE_CONTROL || decoded.type == PrivateMsgType.TRUST_CONTROL) &&
            hop != null && !hop.contentEquals(decoded.originPeerId)
        ) {
            sendDeliveryAck(hop, decoded.messageId)
        }
    }

    private fun decodePrivateMessage(
        raw: ByteArray,
        expectedPeerId: ByteArray?,
        expectedNoiseStatic: ByteArray?,
        allowLegacyNoise: Boolean,
    ): DecodedPrivate? {
        // A leading 0x43 marks a signed private envelope.
        val version = raw.firstOrNull()?.toInt()?.and(0xFF)
        if (version == 67) {
            val envelope = PrivateEnvelopeCodec.decode(raw) ?: return null
            val now = System.currentTimeMillis()
            val registeredPeer = registry.get(envelope.originPeerId)
            val pinnedContact = trustedContacts.get(envelope.originPeerId)?.takeIf { it.verified }
            val expectedStatic = pinnedContact?.noiseStatic ?: registeredPeer?.staticPublicKey
            // The signing key is only checked when no Noise static is expected.
            val expectedSigning = if (expectedNoiseStatic == null) {
                pinnedContact?.signingPublic ?: registeredPeer?.signingPublicKey
            } else {
                null
            }
            if (!PrivateEnvelopePolicy.accepts(
                    envelope = envelope,
                    nowMs = now,
                    maxAgeMs = 604_800_000L,
                    maxFutureSkewMs = 300_000L,
                    expectedPeerId = expectedPeerId,
                    expectedNoiseStatic = expectedNoiseStatic,
                    expectedPinnedStatic = expectedStatic,
                    expectedSigningPublic = expectedSigning,
                )
            ) return null

            // Record the authenticated origin keys.
            registry.setStaticPublicKey(envelope.originPeerId, envelope.originNoiseStatic)
            registry.setSigningPublicKey(envelope.originPeerId, envelope.originSigningPublic)
            val fingerprint = NoiseCrypto.fingerprint(envelope.originNoiseStatic)
            val trustedIdentity = trustedContacts.isVerifiedIdentity(envelope.originPeerId, fingerprint, envelope.originNoiseStatic, envelope.originSigningPublic)
            if (trustedIdentity) {
                // A pinned identity marks the session verified.
                sessions.markVerified(fingerprint)
            }
            registry.setCryptoIdentity(envelope.originPeerId, fingerprint, trustedIdentity)
            trustedContacts.get(envelope.originPeerId)?.alias?.let {
                registry.setAlias(envelope.originPeerId, it)
            }
            return DecodedPrivate(
                envelope.originPeerId,
                fingerprint,
                envelope.type,
                envelope.messageId,
                envelope.body,
                envelope.createdAtMs,
            )
        }

        // Legacy Noise-only payloads rely on the peer and static key of the session they came from.
        if (!allowLegacyNoise) return null
        val peerId = expectedPeerId ?: return null
        val staticKey = expectedNoiseStatic ?: return null
        val payload = PrivatePayload.decode(raw) ?: return null
        return DecodedPrivate(
            peerId.copyOf(),
            NoiseCrypto.fingerprint(staticKey),
            payload.type,
            payload.messageId,
            payload.body,
            System.currentTimeMillis(),
        )
    }

}
