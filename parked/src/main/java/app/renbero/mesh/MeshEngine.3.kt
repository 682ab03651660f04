package app.renbero.mesh

import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.protocol.hexToBytes
import app.renbero.shared.trust.PeerCapabilityPolicy
import app.renbero.shared.trust.TrustActorRole
import app.renbero.shared.trust.TrustCapability
import app.renbero.shared.trust.TrustControlKind
import app.renbero.shared.trust.TrustControlMessage
import app.renbero.shared.trust.TrustControlTextCodec
import app.renbero.shared.trust.TrustProofMethod
import app.renbero.shared.trust.TrustTranscript
import app.renbero.shared.trust.pairingSas
import app.renbero.store.PeerSafetyStore
import app.renbero.store.TrustConsentStore
import app.renbero.store.TrustRequestDirection
import app.renbero.store.TrustRequestStatus

class MeshEngine(
    private val localPeerId: ByteArray,
    private val identity: IdentityKeys,
    private val registry: PeerRegistry,
    private val peerSafety: PeerSafetyStore,
    private val trustConsents: TrustConsentStore,
    private val trustFieldEvidence: TrustConsentFieldEvidence,
) {
    /**
     * Store failures read as false rather than throwing.
     */
    fun setPeerMuted(peerHex: String, muted: Boolean) = runCatching {
        peerSafety.setMuted(peerHex, muted)
    }.getOrDefault(false)

    /**
     * Returns the report count, or null when the store fails or returns no result.
     */
    fun reportPeer(peerHex: String, nowMs: Long = System.currentTimeMillis()) = runCatching {
        peerSafety.report(peerHex, nowMs)?.count
    }.getOrNull()

    fun hasActiveTrust(peerHex: String, capability: TrustCapability, nowMs: Long = System.currentTimeMillis()): Boolean {
        val peerId = runCatching { peerHex.hexToBytes() }.getOrNull() ?: return false
        val info = registry.get(peerId) ?: return false
        return trustConsents.snapshot(nowMs).any { record ->
            val grant = record.grant
            // Which keys belong to the peer and which to us depends on who sent the request.
            val peerNoise = if (record.request.requesterPeerId.contentEquals(localPeerId)) record.request.recipientNoisePublicKey else record.request.requesterNoisePublicKey
            val peerSigning = if (record.request.requesterPeerId.contentEquals(localPeerId)) record.request.recipientSigningPublicKey else record.request.requesterSigningPublicKey
            val localNoise = if (record.request.requesterPeerId.contentEquals(localPeerId)) record.request.requesterNoisePublicKey else record.request.recipientNoisePublicKey
            val localSigning = if (record.request.requesterPeerId.contentEquals(localPeerId)) record.request.requesterSigningPublicKey else record.request.recipientSigningPublicKey
            val boundPeer = record.peerId(localPeerId)
            // A record counts only when its bound peer matches, the grant is active, unexpired and
            // covers the capability, and the keys pinned in the request still match both the
            // registry entry and this device's identity.
            boundPeer?.contentEquals(peerId) == true && PeerCapabilityPolicy.allows(
                trustConsents.isHealthy(),
                isPeerBlocked(peerHex),
                info.authenticatedAnnounce,
                record.status == TrustRequestStatus.ACTIVE && grant != null && nowMs < grant.expiresAtMs,
                grant != null && capability in grant.capabilities,
                info.staticPublicKey?.contentEquals(peerNoise) == true && identity.staticPublicKey().contentEquals(localNoise),
                info.signingPublicKey?.contentEquals(peerSigning) == true && identity.signingPublicKey().contentEquals(localSigning),
            )
        }
    }

    fun requestTrust(peerHex: String, capabilities: Set<TrustCapability> = setOf(TrustCapability.CHAT, TrustCapability.FILES), nowMs: Long = System.currentTimeMillis()): Boolean {
        // Blocked peers, empty capability sets and negative clocks are refused before any key
        // material is touched.
        if (nowMs < 0L || capabilities.isEmpty() || isPeerBlocked(peerHex)) return false
        // Peer ids are exactly 8 bytes; any other length or bad hex is refused.
        val peerId = runCatching { peerHex.hexToBytes() }.getOrNull()?.takeIf { it.size == 8 } ?: return false
        // Only a peer with an authenticated announce and both public keys known can be asked,
        // since those keys are pinned into the request.
        val info = registry.get(peerId)?.takeIf { it.authenticatedAnnounce } ?: return false
        val peerNoiseKey = info.staticPublicKey ?: return false
        val peerSigningKey = info.signingPublicKey ?: return false
        val request = signTrustControl(TrustControlMessage(
            kind = TrustControlKind.REQUEST,
            actorRole = TrustActorRole.REQUESTER,
            requestId = NoiseCrypto.secureRandomBytes(16),
            requesterPeerId = localPeerId,
            requesterNoisePublicKey = identity.staticPublicKey(),
            requesterSigningPublicKey = identity.signingPublicKey(),
            recipientPeerId = peerId,
            recipientNoisePublicKey = peerNoiseKey,
            recipientSigningPublicKey = peerSigningKey,
            issuedAtMs = nowMs,
            expiresAtMs = nowMs + 24 * 60 * 60 * 1000L,
            capabilities = capabilities,
            proofMethod = TrustProofMethod.NONE,
            nonce = NoiseCrypto.secureRandomBytes(16),
            transcriptHash = ByteArray(32),
        ))
        // The request is sent only after it has been stored, so a store failure never leaves an
        // untracked request with the peer.
        if (!trustConsents.recordRequest(request)) return false
        trustFieldEvidence.record("request_created")
        refreshTrustRequests(nowMs)
        return sendTrustControl(request, peerId)
    }

    fun acceptTrustRequest(
        requestIdHex: String,
        capabilities: Set<TrustCapability>,
        method: TrustProofMethod,
        nowMs: Long = System.currentTimeMillis(),
    ): TrustAcceptanceOffer? {
        // NONE is not a valid proof method for accepting.
        if (method == TrustProofMethod.NONE || capabilities.isEmpty() || nowMs < 0L) return null
        val requestId = runCatching { requestIdHex.hexToBytes() }.getOrNull() ?: return null
        val request = trustConsents.get(requestId) ?: return null
        if (request.direction != TrustRequestDirection.INCOMING || request.status != TrustRequestStatus.PENDING || nowMs >= request.request.expiresAtMs) return null
        // The recipient may narrow the requested capabilities but never add new ones.
        if (capabilities.any { it !in request.request.capabilities }) return null
        // The acceptance lives at most five minutes and never past the request's own expiry; for
        // example, a request expiring in two minutes yields a two minute acceptance.
        val acceptanceExpiry = minOf(request.request.expiresAtMs, nowMs + 5 * 60 * 1000L)
        if (acceptanceExpiry <= nowMs) return null
        val acceptance = signTrustControl(request.request.copy(
            kind = TrustControlKind.ACCEPT,
            actorRole = TrustActorRole.RECIPIENT,
            issuedAtMs = nowMs,
            expiresAtMs = acceptanceExpiry,
            capabilities = capabilities,
            proofMethod = method,
            nonce = NoiseCrypto.secureRandomBytes(16),
            transcriptHash = ByteArray(32),
            signature = ByteArray(0),
        ))
        if (!trustConsents.recordAcceptance(acceptance)) return null
        trustFieldEvidence.record(when (method) {
            TrustProofMethod.QR -> "accept_qr_created"
            TrustProofMethod.REMOTE_SAS -> "accept_sas_created"
            TrustProofMethod.DIRECT_CONSENT -> "accept_direct_created"
            // The guard at the top already rejects NONE, so this branch only makes the when
            // exhaustive.
            TrustProofMethod.NONE -> return null
        })
        refreshTrustRequests(nowMs)
        // A QR acceptance is not sent over the mesh; it travels only as the QR payload the
        // requester scans.
        if (method != TrustProofMethod.QR && !sendTrustControl(acceptance, request.request.requesterPeerId)) return null
        val transcript = TrustTranscript.input(request.request, acceptance)
        return TrustAcceptanceOffer(
            requestIdHex = requestIdHex.lowercase(),
            method = method,
            sas = pairingSas(NoiseCrypto.sha256(transcript)),
            qrPayload = acceptance.takeIf { method == TrustProofMethod.QR }?.let { TrustControlTextCodec.encodeAcceptance(it) },
            expiresAtMs = acceptance.expiresAtMs,
        )
    }

    fun approveTrustRequest(requestIdHex: String, capabilities: Set<TrustCapability>, nowMs: Long = System.currentTimeMillis()): Boolean =
        acceptTrustRequest(requestIdHex, capabilities, TrustProofMethod.DIRECT_CONSENT, nowMs) != null

    fun trustProofSas(requestIdHex: String): String? {
        val requestId = runCatching { requestIdHex.hexToBytes() }.getOrNull() ?: return null
        val record = trustConsents.get(requestId) ?: return null
        val acceptance = record.acceptance ?: return null
        return runCatching { pairingSas(NoiseCrypto.sha256(TrustTranscript.input(record.request, acceptance))) }.getOrNull()
    }

    fun confirmTrustProof(requestIdHex: String, enteredSas: String? = null, scannedQr: String? = null, nowMs: Long = System.currentTimeMillis()): Boolean {
        if (nowMs < 0L) return false
        val requestId = runCatching { requestIdHex.hexToBytes() }.getOrNull() ?: return false
        var record = trustConsents.get(requestId) ?: return false
        if (record.direction != TrustRequestDirection.OUTGOING) return false
        if (scannedQr != null) {
            val acceptance = TrustControlTextCodec.decodeAcceptance(scannedQr) ?: return false
            // A scanned acceptance is only stored after its signature checks against the recipient
            // it names, it belongs to this request and it was made for QR proof; the record is
            // then reread so the stored acceptance is used below.
            if (!verifyTrustControl(acceptance, acceptance.recipientPeerId) ||
                !acceptance.requestId.contentEquals(record.request.requestId) ||
                acceptance.proofMethod != TrustProofMethod.QR ||
                !trustConsents.recordAcceptance(acceptance)) return false
            record = trustConsents.get(requestId) ?: return false
        }
        val acceptance = record.acceptance ?: return false
        // A second proof acknowledgement for the same record is refused, as is one after the
        // acceptance window has closed.
        if (nowMs >= acceptance.expiresAtMs || record.proofAck != null) return false
        val transcript = runCatching { NoiseCrypto.sha256(TrustTranscript.input(record.request, acceptance)) }.getOrNull() ?: return false
        // For remote SAS the user must type the code derived from the transcript hash, so both
        // sides prove they hashed the same request and acceptance.
        if (acceptance.proofMethod == TrustProofMethod.REMOTE_SAS && enteredSas != pairingSas(transcript)) return false
        // A QR acceptance only counts when it arrives through a scan in this same call; an
        // acceptance stored earlier without a scan cannot be confirmed.
        if (acceptance.proofMethod == TrustProofMethod.QR && scannedQr == null) return false
        // The proof window is capped at five minutes and never outlives the original request; once
        // the request has expired the computed expiry is not after now and the confirmation is
        // refused.
        val proofExpiry = minOf(record.request.expiresAtMs, nowMs + 5 * 60 * 1000L)
        if (proofExpiry <= nowMs) return false
        val ack = signTrustControl(record.request.copy(
            kind = TrustControlKind.ACK,
            actorRole = TrustActorRole.REQUESTER,
            issuedAtMs = nowMs,
            expiresAtMs = proofExpiry,
            capabilities = emptySet(),
            proofMethod = acceptance.proofMethod,
            transcriptHash = transcript,
            nonce = NoiseCrypto.secureRandomBytes(16),
            signature = ByteArray(0),
        ))
        if (!trustConsents.recordProofAck(ack)) return false
        trustFieldEvidence.record("proof_ack_created")
        refreshTrustRequests(nowMs)
        return sendTrustControl(ack, record.request.recipientPeerId)
    }

    fun grantTrust(requestIdHex: String, enteredSas: String? = null, nowMs: Long = System.currentTimeMillis()): Boolean {
        if (nowMs < 0L) return false
        val requestId = runCatching { requestIdHex.hexToBytes() }.getOrNull() ?: return false
        val record = trustConsents.get(requestId) ?: return false
        val acceptance = record.acceptance ?: return false
        // Only the recipient of an incoming request grants, and only after the requester's proof
        // acknowledgement has been stored and while the acceptance is still valid.
        if (record.direction != TrustRequestDirection.INCOMING || record.proofAck == null || nowMs >= acceptance.expiresAtMs) return false
        val transcript = runCatching { NoiseCrypto.sha256(TrustTranscript.input(record.request, acceptance)) }.getOrNull() ?: return false
        if (acceptance.proofMethod == TrustProofMethod.REMOTE_SAS && enteredSas != pairingSas(transcript)) return false
        val grant = signTrustControl(record.request.copy(
            kind = TrustControlKind.GRANT,
            actorRole = TrustActorRole.RECIPIENT,
            issuedAtMs = nowMs,
            expiresAtMs = nowMs + 365 * 24 * 60 * 60 * 1000L,
            capabilities = acceptance.capabilities,
            proofMethod = acceptance.proofMethod,
            transcriptHash = transcript,
            nonce = NoiseCrypto.secureRandomBytes(16),
            signature = ByteArray(0),
        ))
        // The grant is sent only if the store activates it, so the peer never receives a grant
        // this side does not hold.
        if (!trustConsents.activateGrant(grant)) return false
        trustFieldEvidence.record("grant_activated")
        refreshTrustRequests(nowMs)
        return sendTrustControl(grant, record.request.requesterPeerId)
    }

    companion object
}
