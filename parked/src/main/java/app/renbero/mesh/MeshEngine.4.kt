package app.renbero.mesh

import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.PrivateMsgType
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.crypto.noise.NoiseSessionManager
import app.renbero.mesh.ble.BleCentral
import app.renbero.mesh.ble.BleMeshHealth
import app.renbero.mesh.ble.BlePeripheral
import app.renbero.protocol.PacketType
import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import app.renbero.shared.circle.CircleDiscoveryOffer
import app.renbero.shared.circle.CircleDiscoveryQuery
import app.renbero.shared.circle.CircleDiscoveryQueryCodec
import app.renbero.shared.core.QueueClass
import app.renbero.shared.trust.DeviceSerial
import app.renbero.shared.trust.PairingCapability
import app.renbero.shared.trust.PairingConfirmation
import app.renbero.shared.trust.PairingPlatform
import app.renbero.shared.trust.PairingQrPayload
import app.renbero.shared.trust.PairingQrTextCodec
import app.renbero.shared.trust.PairingSessionRegistry
import app.renbero.shared.trust.TrustActorRole
import app.renbero.shared.trust.TrustControlKind
import app.renbero.shared.trust.TrustProofMethod
import app.renbero.shared.trust.pairingSas
import app.renbero.store.SealedBox
import app.renbero.store.TrustConsentStore
import app.renbero.store.TrustRequestDirection
import app.renbero.store.TrustRequestStatus
import app.renbero.store.TrustedContactStore
import kotlinx.coroutines.CoroutineScope

class MeshEngine(
    private val identity: IdentityKeys,
    private val mailbox: Mailbox? = null,
    private val trustedContacts: TrustedContactStore,
    private val trustConsents: TrustConsentStore,
    private val pairingSessions: PairingSessionRegistry,
    private val trustFieldEvidence: TrustConsentFieldEvidence = TrustConsentFieldEvidence(),
    private val scope: CoroutineScope,
    private val onPeerList: (List<PeerInfo>) -> Unit,
    private val onMessage: (String, ByteArray) -> Unit,
    private val onPrivate: (senderPeerId: ByteArray, kind: PrivateKind, text: String, messageId: ByteArray?) -> Unit = { _, _, _, _ -> },
    private val onDelivered: (messageId: ByteArray) -> Unit = {},
    private val onRead: (messageId: ByteArray) -> Unit = {},
    private val onMailed: (messageId: ByteArray) -> Unit = {},
    private val onFavorite: (peerId: ByteArray, isFavorite: Boolean, noisePub: ByteArray?, nickname: String?) -> Unit = { _, _, _, _ -> },
    private val onPairingResult: (peerId: ByteArray, accepted: Boolean) -> Unit = { _, _ -> },
    private val onTrustControl: (TrustControlPayload) -> Unit = {},
    private val onChannelAnnounce: (senderPeerId: ByteArray, record: AnnounceRecord?) -> Unit = { _, _ -> },
    private val onChannelMessage: (channel: String, senderPeerId: ByteArray, text: String) -> Unit = { _, _, _ -> },
    private val onCircleOutgoingQueued: (plaintext: ByteArray, messageId: ByteArray, circleId: String, requiresDiscovery: Boolean) -> Boolean = { _, _, _, _ -> false },
    private val onCircleMessage: (circleId: String, epoch: Int, senderCircleMemberId: ByteArray, messageId: ByteArray, plaintext: ByteArray, signatureVerified: Boolean?) -> Boolean = { _, _, _, _, _, _ -> true },
    private val onCircleMemberAnnounce: (selfCircleMemberId: ByteArray, signature: ByteArray, timestampMs: Long) -> Boolean = { _, _, _ -> true },
    private val onCircleTopologyControl: (circleId: String, senderCircleMemberId: ByteArray, message: CircleTopologySignedControl) -> Unit = { _, _, _ -> },
    private val onCircleTopologyControlResult: (selfCircleMemberId: ByteArray, timestampMs: Long, signature: ByteArray?, consentId: String, targetCircleMemberId: ByteArray, kind: CircleTopologyControlKind, status: CircleTopologyControlStatus) -> Boolean = { _, _, _, _, _, _, _ -> true },
    private val onCircleLastPlaintext: (circleId: String, plaintext: ByteArray, signatureVerified: Boolean?) -> Boolean = { _, _, _ -> true },
    private val onCircleControl: (circleId: String, epoch: Int, senderCircleMemberId: ByteArray, message: CircleSignedControl) -> Boolean = { _, _, _, _ -> true }
) {

    companion object {
        /** Domain separator for the short, per-device pairing serial. */
        private val PAIRING_SERIAL_DOMAIN = "RenbeRo-Pairing-DeviceSerial-v1|".encodeToByteArray()
    }

    private val localPeerId: ByteArray = identity.deviceDiscoveryPeerId()
    private val registry = PeerRegistry()
    private val sessions = NoiseSessionManager(
        myStatic = identity.noiseStaticPair(),
        sign = { bytes -> identity.sign(bytes) },
        mySigningPublicKey = identity.signingPublicKey(),
        scope = scope
    )

    private var peripheral: BlePeripheral? = null
    private val discoveredCircleInvites = LinkedHashMap<String, DiscoveredCircleInvite>()
    private var central: BleCentral? = null
    private var circleDiscoveryNonce: ByteArray? = null
    private var circleDiscoveryExpiresAtMs: Long = 0L
    private var circleDiscoveryOfferProvider: ((senderPeerId: ByteArray, nowMs: Long) -> List<CircleDiscoveryOffer>)? = null

    private fun persistVerifiedPeer(peerId: ByteArray): Boolean {
        val peer = registry.get(peerId) ?: return false
        // Only a peer whose announce was authenticated, and whose static and signing keys are both
        // known, can be stored as verified.
        if (!peer.authenticatedAnnounce) return false
        val staticPub = peer.staticPublicKey ?: return false
        val signingKey = peer.signingPublicKey ?: return false
        val fingerprint = NoiseCrypto.fingerprint(staticPub)
        // The contact store is written first. The session and registry are updated only after the
        // write succeeds, so in-memory state never claims a verification that was not persisted.
        if (!trustedContacts.markVerified(peerId, staticPub, signingKey)) return false
        sessions.markVerified(fingerprint)
        registry.setCryptoIdentity(
            peerIdHex = peerId,
            fingerprint = fingerprint,
            verified = true,
            hasSession = sessions.hasSession(peerId)
        )
        publishPeers()
        return true
    }

    /**
     * Build a pairing offer from the identity currently held in memory. Encoding this text into a
     * QR, or showing its SAS, does not trust the peer. Trust persists only in [confirmPairing].
     */
    fun createPairingOffer(nowMs: Long = System.currentTimeMillis()): PairingOffer {
        require(nowMs >= 0)
        val signingKey = identity.signingPublicKey()
        val noiseKey = identity.staticPublicKey()
        // The serial is the first 16 bytes of SHA-256 over the domain separator followed by the
        // signing key and the Noise key. The same identity always yields the same serial.
        val serial = NoiseCrypto.sha256(PAIRING_SERIAL_DOMAIN + signingKey + noiseKey)
            .copyOf(16)
        val payload = PairingQrPayload(
            nonce = NoiseCrypto.secureRandomBytes(16),
            deviceSerial = DeviceSerial(serial),
            deviceSigningPublicKey = signingKey,
            deviceNoisePublicKey = noiseKey,
            platform = PairingPlatform.ANDROID,
            createdAtMs = nowMs,
            expiresAtMs = nowMs + 300_000L,
            capabilities = setOf(
                PairingCapability.TEXT,
                PairingCapability.UNIVERSAL_FILES,
                PairingCapability.CIRCLES,
                PairingCapability.DELEGATED_DEVICE
            ),
            displayName = safePairingDisplayName("${identity.nickname()} · ${identity.deviceName()}", "Android")
        )
        // The SAS is derived from the transcript hash of the payload. Both sides compute it from
        // the same payload and compare the results.
        val transcriptHash = NoiseCrypto.sha256(PairingQrTextCodec.transcriptInput(payload))
        return PairingOffer(
            text = PairingQrTextCodec.encode(payload),
            sas = pairingSas(transcriptHash),
            expiresAtMs = payload.expiresAtMs
        )
    }

    @Synchronized
    fun bindCircleDiscoveryOfferProvider(
        provider: (senderPeerId: ByteArray, nowMs: Long) -> List<CircleDiscoveryOffer>
    ) {
        circleDiscoveryOfferProvider = provider
    }

    @Synchronized
    fun startCircleDiscovery(nowMs: Long = System.currentTimeMillis()): Boolean {
        if (nowMs < 0) return false
        val nonce = NoiseCrypto.secureRandomBytes(16)
        circleDiscoveryNonce = nonce
        // The local expiry matches the 30 000 ms validity carried in each sent query.
        circleDiscoveryExpiresAtMs = nowMs + 30_000L
        // Invites from an earlier discovery round are dropped when a new nonce is armed.
        discoveredCircleInvites.clear()
        return sendCircleDiscoveryQuery(nonce, nowMs)
    }

    /** Re-sends the armed query while it is still valid; otherwise starts a new discovery. */
    @Synchronized
    fun refreshCircleDiscovery(nowMs: Long = System.currentTimeMillis()): Boolean {
        val nonce = circleDiscoveryNonce
        // A query that has expired or was never started gets a new nonce. This also clears the
        // invites collected so far.
        if (nonce == null || nowMs >= circleDiscoveryExpiresAtMs) return startCircleDiscovery(nowMs)
        pruneDiscoveredCircleInvites(nowMs)
        return sendCircleDiscoveryQuery(nonce, nowMs)
    }

    @Synchronized
    fun stopCircleDiscovery() {
        // The nonce bytes are zeroed before the reference is dropped.
        circleDiscoveryNonce?.fill(0)
        circleDiscoveryNonce = null
        circleDiscoveryExpiresAtMs = 0L
        discoveredCircleInvites.clear()
    }

    @Synchronized
    fun discoveredCircleInvites(nowMs: Long = System.currentTimeMillis()): List<DiscoveredCircleInvite> {
        pruneDiscoveredCircleInvites(nowMs)
        // The newest sightings come first. Ties are ordered by circleId, so the order is stable.
        return discoveredCircleInvites.values.sortedWith(
            compareByDescending<DiscoveredCircleInvite> { it.lastSeenAtMs }.thenBy { it.circleId }
        )
    }

    private fun sendCircleDiscoveryQuery(nonce: ByteArray, nowMs: Long): Boolean {
        // Each send restamps the query with nowMs and a 30-second validity while keeping the armed
        // nonce.
        val query = CircleDiscoveryQuery(nonce, nowMs, nowMs + 30_000L)
        val packet = signedPublicPacket(
            CircleDiscoveryQueryCodec.encode(query),
            PacketType.CIRCLE_DISCOVERY,
            null,
            0
        )
        return originate(packet, "circle-discovery-query", QueueClass.CONTROL)
    }

    /**
     * Decode and compare someone else's QR without creating trust. A candidate is marked READY only
     * when every value displayed by the QR matches an identity that passed the BLE announce gate.
     */
    fun inspectPairingCode(code: String, nowMs: Long = System.currentTimeMillis()): PairingCandidate? {
        if (nowMs < 0) return null
        val payload = PairingQrTextCodec.decode(code) ?: return null
        val peerId = NoiseCrypto.peerIdFromStatic(payload.deviceNoisePublicKey)
        val observed = registry.get(peerId)
        val readiness = when {
            // Scanning this device's own code is reported as SELF before any time or identity
            // check.
            !peerId.contentEquals(localPeerId).not() -> PairingReadiness.SELF
            // Allows up to 120 000 ms (two minutes) of clock skew. A code created at most two
            // minutes ahead of the local clock is still accepted.
            nowMs + 120_000L < payload.createdAtMs -> PairingReadiness.NOT_YET_VALID
            // The expiry is exclusive. A code is already EXPIRED at exactly expiresAtMs.
            nowMs >= payload.expiresAtMs -> PairingReadiness.EXPIRED
            observed == null -> PairingReadiness.PEER_NOT_SEEN
            !observed.authenticatedAnnounce -> PairingReadiness.ANNOUNCE_NOT_AUTHENTICATED
            // Both the Noise and the signing keys shown in the QR must equal the keys from the
            // authenticated announce. A match on the peer id alone is not enough.
            observed.staticPublicKey == null || !observed.staticPublicKey.contentEquals(payload.deviceNoisePublicKey) ->
                PairingReadiness.IDENTITY_MISMATCH
            observed.signingPublicKey == null || !observed.signingPublicKey.contentEquals(payload.deviceSigningPublicKey) ->
                PairingReadiness.IDENTITY_MISMATCH
            else -> PairingReadiness.READY
        }
        val transcriptHash = NoiseCrypto.sha256(PairingQrTextCodec.transcriptInput(payload))
        return PairingCandidate(
            code = code,
            peerHex = peerId.toHex(),
            displayName = payload.displayName,
            noiseFingerprint = NoiseCrypto.fingerprint(payload.deviceNoisePublicKey),
            sas = pairingSas(transcriptHash),
            expiresAtMs = payload.expiresAtMs,
            readiness = readiness
        )
    }

    /**
     * Confirms a scanned pairing code against the entered SAS and, on success, persists the peer
     * as verified.
     */
    fun confirmPairing(
        expectedPeerHex: String,
        code: String,
        enteredSas: String,
        nowMs: Long = System.currentTimeMillis()
    ): PairingVerifyResult {
        val payload = PairingQrTextCodec.decode(code) ?: return PairingVerifyResult.INVALID_CODE
        // Readiness is recomputed here at confirm time, not taken from an earlier inspection. A
        // peer whose announce changed, or a code that expired since it was shown, is rejected as
        // NOT_READY.
        val candidate = inspectPairingCode(code, nowMs) ?: return PairingVerifyResult.INVALID_CODE
        // The code must name the peer the user chose. Hex is compared case-insensitively, so
        // upper- and lower-case forms of the same id both match.
        if (!candidate.peerHex.equals(expectedPeerHex, ignoreCase = true)) return PairingVerifyResult.WRONG_PEER
        if (candidate.readiness != PairingReadiness.READY) return PairingVerifyResult.NOT_READY

        val peerId = NoiseCrypto.peerIdFromStatic(payload.deviceNoisePublicKey)
        val transcriptHash = NoiseCrypto.sha256(PairingQrTextCodec.transcriptInput(payload))
        // The commit lambda runs inside the pairing registry's confirmation, so the peer is
        // persisted as verified only on the path that registry accepts. If persistVerifiedPeer
        // returns false, the result maps to SECURE_STORE_FAILED rather than VERIFIED.
        val confirmation = pairingSessions.confirm(payload, transcriptHash, enteredSas, nowMs) {
            persistVerifiedPeer(peerId)
        }

        return when (confirmation) {
            PairingConfirmation.CONFIRMED -> PairingVerifyResult.VERIFIED
            PairingConfirmation.NOT_YET_VALID -> PairingVerifyResult.NOT_YET_VALID
            PairingConfirmation.EXPIRED -> PairingVerifyResult.EXPIRED
            PairingConfirmation.REPLAYED -> PairingVerifyResult.REPLAYED
            PairingConfirmation.SAS_MISMATCH -> PairingVerifyResult.SAS_MISMATCH
            PairingConfirmation.CAPACITY_EXCEEDED -> PairingVerifyResult.CAPACITY_EXCEEDED
            PairingConfirmation.COMMIT_REJECTED -> PairingVerifyResult.SECURE_STORE_FAILED
        }
    }

    /** Sets a local alias for the peer and every known device of the same person. */
    fun setPeerAlias(peerId: ByteArray, alias: String?): Boolean {
        val peer = registry.get(peerId)
        // Aliases spread to the other devices only when the peer is authenticated and linked to a
        // person root identity.
        val personPeers = peer?.takeIf { it.authenticatedAnnounce && it.personRootIdentityId != null }
            ?.let { registry.peersForPerson(it.personIdentityKey()) }
            .orEmpty()
        // Falls back to the known peer alone, and then to the raw id. An unseen peer can still get
        // an alias.
        val targets = personPeers.ifEmpty { listOfNotNull(peer) }.map { it.peerId }.ifEmpty { listOf(peerId) }
        val stored = trustedContacts.setAliasForPeers(targets, alias)
        if (!stored) return false
        // Each registry alias is reloaded from the store, so the registry shows the alias as it
        // was actually stored.
        targets.forEach { target -> registry.setAlias(target, trustedContacts.get(target)?.alias) }
        publishPeers()
        return true
    }

    fun sendReadReceipt(peerId: ByteArray, messageId: ByteArray): Boolean {
        // Receipts are sent only for 8-byte peer and message ids. Any other size returns false
        // without sending.
        if (peerId.size == 8 && messageId.size == 8) {
            val envelope = encodePrivateEnvelope(PrivateMsgType.READ_RECEIPT, messageId)
            val session = sessions.getSession(peerId)
            if (session != null) {
                return sendEncrypted(peerId, session.encrypt(envelope), "read-receipt", QueueClass.CONTROL)
            }
            // Without a live session, fall back to mail sealed to the peer's static key.
            val staticPub = registry.get(peerId)?.staticPublicKey
            if (staticPub != null) {
                return sendSealedMail(peerId, SealedBox.seal(staticPub, envelope), QueueClass.CONTROL)
            }
        }
        return false
    }

    /** Declines an incoming trust request and sends the signed decline to the requester. */
    fun declineTrust(
        requestIdHex: String,
        nowMs: Long = System.currentTimeMillis()
    ): Boolean {
        val requestId = runCatching { hexToBytes(requestIdHex) }.getOrNull() ?: return false
        val current = trustConsents.get(requestId) ?: return false
        // Only incoming requests can be declined. A negative time is rejected.
        if (current.direction != TrustRequestDirection.INCOMING || nowMs < 0) return false
        val base = current.request
        val message = signTrustControl(
            base.copy(
                controlKind = TrustControlKind.DECLINE,
                signerRole = TrustActorRole.RECIPIENT,
                createdAtMs = nowMs,
                expiresAtMs = minOf(base.expiresAtMs, nowMs + 300_000L),
                capabilities = emptySet(),
                proofMethod = TrustProofMethod.NONE,
                proofNonce = NoiseCrypto.secureRandomBytes(16),
                proofMac = ByteArray(32),
                signature = ByteArray(0)
            )
        )
        // The decline is recorded locally before it is sent. A store failure therefore sends
        // nothing, while a send failure still leaves the decline recorded.
        if (!trustConsents.recordDecline(message)) return false
        trustFieldEvidence.record("decline_created")
        refreshTrustRequests(nowMs)
        return sendTrustControl(message, base.requesterPeerId)
    }

    fun revokeTrust(
        requestIdHex: String,
        nowMs: Long = System.currentTimeMillis()
    ): Boolean {
        val requestId = runCatching { hexToBytes(requestIdHex) }.getOrNull() ?: return false
        val current = trustConsents.get(requestId) ?: return false
        // The target is the other party of the consent. A consent with no resolvable counterpart
        // cannot be revoked.
        val target = current.peerId(localPeerId) ?: return false
        // Only ACTIVE consents can be revoked.
        if (current.status != TrustRequestStatus.ACTIVE || nowMs < 0) return false
        val base = current.request
        // The signer role follows which side this device took in the original request. Either
        // party may revoke.
        val signerRole = if (base.requesterPeerId.contentEquals(localPeerId)) {
            TrustActorRole.REQUESTER
        } else {
            TrustActorRole.RECIPIENT
        }
        val message = signTrustControl(
            base.copy(
                controlKind = TrustControlKind.REVOKE,
                signerRole = signerRole,
                createdAtMs = nowMs,
                expiresAtMs = nowMs + 300_000L,
                capabilities = current.grant?.capabilities.orEmpty(),
                proofMethod = TrustProofMethod.NONE,
                proofNonce = NoiseCrypto.secureRandomBytes(16),
                proofMac = ByteArray(32),
                signature = ByteArray(0)
            )
        )
        // The revoke is recorded locally before it is sent, so a send failure leaves it recorded.
        if (!trustConsents.recordRevoke(message)) return false
        trustFieldEvidence.record("revoke_created")
        refreshTrustRequests(nowMs)
        return sendTrustControl(message, target)
    }

    /** Number of frames currently queued by the BLE central and peripheral. */
    fun bleQueueDepth(): Int = (central?.queuedFrameCount() ?: 0) + (peripheral?.queuedFrameCount() ?: 0)

    /** Current health of the BLE central and peripheral. */
    fun bleHealth(): BleMeshHealth = BleMeshHealth(
        central = central?.health(),
        peripheral = peripheral?.health()
    )
}
