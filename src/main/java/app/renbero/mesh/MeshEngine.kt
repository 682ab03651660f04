/*
 * Runs this device's side of a BLE mesh: start builds the central and peripheral, and every
 * incoming frame is rate-limited, deduplicated, reassembled, delivered when it is addressed here
 * and relayed after a jitter. Private payloads travel through a Noise session when one exists and
 * otherwise as mail sealed to the peer's static key, with a durable copy in the encrypted outbox
 * and courier copies handed to neighbours until a delivery ack drains them. A signed request,
 * accept, proof-ack and grant exchange gates chat and files in both directions. Peer state lives
 * in the registry and is republished to peers; everything else leaves through events.
 */
package app.renbero.mesh

import android.content.Context
import app.renbero.crypto.AnnouncePayload
import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.PacketSigner
import app.renbero.crypto.PrivateEnvelopeCodec
import app.renbero.crypto.PrivateEnvelopePolicy
import app.renbero.crypto.PrivateMsgType
import app.renbero.crypto.PrivatePayload
import app.renbero.crypto.noise.HandshakeOutbound
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.crypto.noise.NoiseSessionManager
import app.renbero.crypto.requiredDelegatedPermission
import app.renbero.mesh.ble.BleCentral
import app.renbero.mesh.ble.BleMeshHealth
import app.renbero.mesh.ble.BlePeripheral
import app.renbero.prefs.AppPrefs
import app.renbero.protocol.BinaryProtocol
import app.renbero.protocol.FragmentCodec
import app.renbero.protocol.PacketType
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import app.renbero.shared.circle.CircleDiscoveryOffer
import app.renbero.shared.circle.CircleDiscoveryOfferCodec
import app.renbero.shared.circle.CircleDiscoveryQuery
import app.renbero.shared.circle.CircleDiscoveryQueryCodec
import app.renbero.shared.circle.CircleEnrollmentQrCodec
import app.renbero.shared.circle.CircleInviteCodec
import app.renbero.shared.circle.CircleRootId
import app.renbero.shared.circle.CircleTransportCodec
import app.renbero.shared.core.CapabilityAgreement
import app.renbero.shared.core.CapabilityNegotiator
import app.renbero.shared.core.DeviceCapabilities
import app.renbero.shared.core.PlatformKind
import app.renbero.shared.core.ProductFeature
import app.renbero.shared.core.ProtocolRange
import app.renbero.shared.core.QueueClass
import app.renbero.shared.file.FileAck
import app.renbero.shared.file.FileChunk
import app.renbero.shared.file.FileOffer
import app.renbero.shared.file.FileProtocolCodec
import app.renbero.shared.routing.ContentClass
import app.renbero.shared.routing.RouteDecision
import app.renbero.shared.routing.TransportKind
import app.renbero.shared.trust.DelegatedDeviceCredentialHandoff
import app.renbero.shared.trust.DeviceAuthorization
import app.renbero.shared.trust.DeviceRevocationStatementCodec
import app.renbero.shared.trust.DeviceSerial
import app.renbero.shared.trust.PairingCapability
import app.renbero.shared.trust.PairingConfirmation
import app.renbero.shared.trust.PairingPlatform
import app.renbero.shared.trust.PairingQrPayload
import app.renbero.shared.trust.PairingQrTextCodec
import app.renbero.shared.trust.PairingSessionRegistry
import app.renbero.shared.trust.PeerCapabilityPolicy
import app.renbero.shared.trust.TrustActorRole
import app.renbero.shared.trust.TrustCapability
import app.renbero.shared.trust.TrustControlCodec
import app.renbero.shared.trust.TrustControlKind
import app.renbero.shared.trust.TrustControlMessage
import app.renbero.shared.trust.TrustControlTextCodec
import app.renbero.shared.trust.TrustProofMethod
import app.renbero.shared.trust.TrustTranscript
import app.renbero.shared.trust.pairingSas
import app.renbero.store.CourierBag
import app.renbero.store.CourierBagEntry
import app.renbero.store.CourierCodec
import app.renbero.store.CourierEnvelope
import app.renbero.store.CourierOfferResult
import app.renbero.store.DeliveredMessageSet
import app.renbero.store.EncryptedBlobStore
import app.renbero.store.MeshMetrics
import app.renbero.store.OutboxEnqueueResult
import app.renbero.store.OutboxEntry
import app.renbero.store.PeerSafetyStore
import app.renbero.store.PendingPrivateChat
import app.renbero.store.PrivateChatCommitCoordinator
import app.renbero.store.PrivateChatCommitJournal
import app.renbero.store.PrivateChatCommitResult
import app.renbero.store.PrivateDeliveryQueueDrainer
import app.renbero.store.PublicHistoryCache
import app.renbero.store.SealedBox
import app.renbero.store.SealedOutbox
import app.renbero.store.SyncCodec
import app.renbero.store.TrustConsentStore
import app.renbero.store.TrustRequestDirection
import app.renbero.store.TrustRequestRecord
import app.renbero.store.TrustRequestStatus
import app.renbero.store.TrustedContactStore
import app.renbero.trust.AndroidDeviceTrustService
import app.renbero.trust.IssuedDeviceCredential
import java.nio.file.Paths
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Maps a delivery kind to the content class reported when a plan is rejected; a plan that succeeds
 * carries its own class. Both file kinds report FILE_VIDEO and both control kinds report CONTROL.
 */
private fun PrivateDeliveryKind.contentClass(): ContentClass = when (this) {
    PrivateDeliveryKind.CHAT -> ContentClass.TEXT
    PrivateDeliveryKind.FILE_CONTROL,
    PrivateDeliveryKind.FILE_CHUNK,
    -> ContentClass.FILE_VIDEO
    PrivateDeliveryKind.CIRCLE_CONTROL,
    PrivateDeliveryKind.TRUST_CONTROL,
    -> ContentClass.CONTROL
}

/**
 * The mesh engine: peer registry, per-peer Noise sessions, the sealed outbox and
 * courier bag, trust and safety stores, and the flows the UI observes.
 */
class MeshEngine(
    context: Context,
    private val identity: IdentityKeys,
    val registry: PeerRegistry = PeerRegistry(),
    /**
     * Shared PRNG used for the courier carrier shuffle and fragment reassembly.
     * Defaults to [Random.Default]; a seeded `Random` can be injected instead.
     */
    private val random: Random = Random.Default,
    private val deviceTrust: AndroidDeviceTrustService = AndroidDeviceTrustService(context, identity),
) {
    /**
     * Only the application context is kept, so the stores and BLE objects built from it never hold
     * on to the caller's own context.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Records short evidence labels, such as request_created or chat_denied, at each step of the
     * trust flow and at each denial.
     */
    private val trustFieldEvidence = TrustConsentFieldEvidence(appContext)
    private val appPrefs = AppPrefs(appContext)

    /**
     * Every background emit, relay jitter and the announce loop run here. The SupervisorJob keeps
     * one failed child from cancelling the rest, and only dispose cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Sender id on every packet built here, the self filter in PacketIngress, and our side when
     * trust records and envelopes are matched.
     */
    private val localPeerId: ByteArray = identity.ephemeralPeerId()

    /**
     * Owns the seen set shared by both directions: fragments we originate are remembered before
     * they go out, so echoes of them are dropped at ingress.
     */
    private val ingress = PacketIngress(localPeerId)
    /**
     * Holds partial fragment sets until a packet is complete; onRawPacket feeds it only FRAGMENT
     * frames, and only after relaying them.
     */
    private val reassembler = FragmentReassembler()
    /**
     * Noise sessions and pending handshakes keyed by peer id, built on our static key pair.
     * stopInternal and panic wipe clear it, and verified fingerprints are then marked again from
     * the contact store.
     */
    private val sessions = NoiseSessionManager(identity.noiseIdentity().staticKeyPair, localPeerId)

    // Sealed outbox + courier bag and the other stores, each backed by an encrypted blob store.
    private val outboxStore = EncryptedBlobStore(appContext, "renbero_outbox_secure")
    /**
     * Keeps a sealed copy of each of our private messages until a delivery ack removes it, its
     * attempts run out, or pruneExpired drops it.
     */
    private val outbox = SealedOutbox(outboxStore)
    private val courierStore = EncryptedBlobStore(appContext, "renbero_courier_secure")
    /**
     * Holds other peers' sealed messages that we carry as a courier; entries are offered to the
     * destination when it comes into range and removed on its ack.
     */
    private val courierBag = CourierBag(courierStore)
    private val deliveredStore = EncryptedBlobStore(appContext, "renbero_delivered_secure")
    /**
     * Remembers the (origin, message id) pairs already handled, so file, circle and trust payloads
     * that arrive twice are acknowledged but not delivered again.
     */
    private val deliveredMessages = DeliveredMessageSet(deliveredStore)
    private val privateCommitStore = EncryptedBlobStore(appContext, "renbero_private_commit_secure")
    /**
     * Journals each incoming private chat until the timeline committer bound in
     * bindPrivateChatCommitter accepts it; the commit result decides whether the chat is
     * acknowledged.
     */
    private val privateChatCommits = PrivateChatCommitCoordinator(
        PrivateChatCommitJournal(privateCommitStore),
        deliveredMessages,
    )
    private val trustedContactBlob = EncryptedBlobStore(appContext, "renbero_contacts_secure")
    /**
     * Pinned identities and local aliases. A verified contact makes an announce with different
     * keys fail, and it supplies the expected keys when private envelopes are checked.
     */
    val trustedContacts = TrustedContactStore(trustedContactBlob)
    private val trustConsentBlob = EncryptedBlobStore(appContext, "renbero_trust_consent_secure")
    /**
     * Trust request records with their acceptance, proof ack and grant; hasActiveTrust reads it,
     * and every trust step writes it before anything is sent.
     */
    private val trustConsents = TrustConsentStore(localPeerId, trustConsentBlob)
    private val safetyBlob = EncryptedBlobStore(appContext, "renbero_peer_safety_secure")
    /**
     * Block, mute and report state; every read through the methods below fails closed.
     */
    private val peerSafety = PeerSafetyStore(safetyBlob)
    /**
     * In-memory copy of public messages we sent or delivered. A put that returns false marks a
     * replay, and since feeds handleRequestSync.
     */
    private val publicCache = PublicHistoryCache()
    /**
     * Signed public messages whose sender key is not known yet; flushPendingPublicFor checks them
     * again when that sender's announce is accepted.
     */
    private val pendingPublic = PendingPublicMessages()
    private val routeBinding = ProductionRouteBinding()
    /**
     * Decides the route and queue class of a private send, and whether it may go at all, from both
     * capability sets, the transport policy and current link counts.
     */
    private val privateDeliveryCoordinator = PrivateDeliveryCoordinator(routeBinding)
    /**
     * Tracks pairing confirmations, so confirmPairing can report replay, expiry, SAS mismatch or
     * capacity limits.
     */
    private val pairingSessions = PairingSessionRegistry()

    // Delegated peers (hex) -> issued device credential.
    private val delegatedPeers: MutableMap<String, IssuedDeviceCredential> = LinkedHashMap()
    // Revocation subject keys whose Noise session was already invalidated,
    // and those whose credential was already rejected.
    private val fieldRevokedSessionInvalidated = ConcurrentHashMap.newKeySet<String>()
    /**
     * Keys have the form rootHex:serialHex from pairingRevocationSubjectKey. Entries are only ever
     * added, and only pairingRevocationFieldFacts reads them.
     */
    private val fieldRevokedCredentialRejected = ConcurrentHashMap.newKeySet<String>()
    // Authenticated peer hex -> BLE link address, kept in memory only.
    private val authenticatedLinkPeers = ConcurrentHashMap<String, String>()

    /**
     * Both are null while stopped. start creates them, stopInternal stops and drops them, and
     * every send path treats a null side as zero links.
     */
    private var central: BleCentral? = null; private var peripheral: BlePeripheral? = null
    /**
     * The announce loop launched by start; stopInternal cancels and clears it.
     */
    private var announceJob: Job? = null

    /**
     * Nonce of the running circle discovery; an offer is kept only if it echoes this nonce. Null
     * means no discovery is armed, and every offer is then ignored.
     */
    private var circleDiscoveryNonce: ByteArray? = null
    /**
     * Set 30,000 ms after a discovery starts. Offers received at or after it are ignored, and
     * refreshCircleDiscovery then starts a new discovery.
     */
    private var circleDiscoveryExpiresAtMs: Long = 0L
    /**
     * Supplies the offers sent back to a neighbour's discovery query, of which at most four are
     * used; while it is unbound, queries get no answer.
     */
    private var circleDiscoveryOfferProvider: ((ByteArray, Long) -> List<CircleDiscoveryOffer>)? = null

    /**
     * Counters for sends, receives, drops and acks; deliveryAcksReceived also feeds the private
     * delivery planner.
     */
    val metrics = MeshMetrics()

    /**
     * Runs before the rate limiters and flows declared below exist, since Kotlin initialises in
     * declaration order; it only touches trustedContacts and sessions, which are both declared
     * above.
     */
    init {
        restoreVerifiedFingerprints()
    }

    // Rate limits for ingress and relay traffic.
    /** Caps inbound packets per source address. */
    private val ingressLimiter = TokenBucketRateLimiter(capacity = 60, refillPerSecond = 40.0)
    /**
     * All relays share one bucket under the key global (see maybeRelay): 100 tokens, refilled at
     * 80 per second.
     */
    private val relayLimiter = TokenBucketRateLimiter(capacity = 100, refillPerSecond = 80.0)
    // Minimum intervals between announces, circle discovery queries and syncs.
    private val announceGate = MinIntervalGate(4000L)
    /**
     * Answers at most one circle discovery query per querying sender every 3,000 ms.
     */
    private val circleDiscoveryQueryGate = MinIntervalGate(3000L)
    /**
     * Offers that passed every check in handleCircleDiscovery, keyed by the hex SHA-256 of the
     * encoded invite. It holds at most 32 ids and is only touched under this object's lock.
     */
    private val discoveredCircleInvites = LinkedHashMap<String, DiscoveredCircleInvite>()
    /**
     * Replies to at most one sync request per requester every 15,000 ms; a refused request gets a
     * status line and no replay.
     */
    private val syncGate = MinIntervalGate(15000L)

    /**
     * Registry snapshot overlaid with session and contact data; only publishPeers writes it.
     */
    private val _peers = MutableStateFlow<List<PeerInfo>>(emptyList())
    val peers: StateFlow<List<PeerInfo>> = _peers.asStateFlow()

    /** Trust requests, seeded from the consent store. */
    private val _trustRequests = MutableStateFlow(trustConsents.snapshot(System.currentTimeMillis()))
    /**
     * Seeded from the consent store at construction, and replaced by refreshTrustRequests after
     * every consent change, including changes received from peers.
     */
    val trustRequests: StateFlow<List<TrustRequestRecord>> = _trustRequests.asStateFlow()

    /**
     * True while at least one of the peripheral and central started; start refuses to build a
     * second stack while it is true.
     */
    private val _running = MutableStateFlow(false)
    val running: StateFlow<Boolean> = _running.asStateFlow()

    /**
     * Status lines and received items. Emits run in launched coroutines, so callers never suspend.
     * With no collector an event is dropped, and once 128 events are buffered the launched emit
     * waits.
     */
    private val _events = MutableSharedFlow<MeshEvent>(extraBufferCapacity = 128)
    val events: SharedFlow<MeshEvent> = _events.asSharedFlow()

    /** Puts an event from outside the engine (the later node's `MeshNode.events`) into [events]. */
    suspend fun publishEvent(event: MeshEvent) = _events.emit(event)

    // Conflated wake-up signal for the announce loop.
    private val announceWake = Channel<Unit>(Channel.CONFLATED)
    /**
     * Time of the last link or authenticated adjacency change; the announce loop passes now minus
     * this as stableForMs.
     */
    @Volatile private var topologyChangedAtMs = System.currentTimeMillis()

    /**
     * Returns whether a received circle control message was durably accepted. Only an explicit
     * false refuses it, so while no handler is bound every message counts as accepted.
     */
    @Volatile private var circleControlHandler: ((String, ByteArray, Long) -> Boolean)? = null
    /**
     * When set, outbox and courier flushes skip entries created before it; null applies no cutoff.
     */
    @Volatile private var fieldHistoricalPrivateFlushCutoffMs: Long? = null

    fun bindCircleControlHandler(handler: (String, ByteArray, Long) -> Boolean) {
        circleControlHandler = handler
    }

    /**
     * Binding the committer also replays chats the journal accepted but had not yet committed;
     * their count is reported as a status line.
     */
    fun bindPrivateChatCommitter(commit: (PendingPrivateChat) -> Boolean) {
        val recovered = privateChatCommits.bindTimelineCommit(commit)
        if (recovered.isNotEmpty()) {
            emitStatus("Recovered ${recovered.size} private timeline commit(s)")
        }
    }

    internal fun configureFieldTestPrivateFlushSuppression(enabled: Boolean) {
        fieldHistoricalPrivateFlushCutoffMs = null
    }

    fun localPeerIdHex(): String = localPeerId.toHex()

    fun localFingerprint(): String = identity.fingerprint()

    fun localShortFingerprint(): String = identity.shortFingerprint()

    fun peerCount(): Int = registry.size()

    /**
     * Sent in every announce and used as our side when capabilities are negotiated: protocol range
     * 1 to 2, the LAN, BLE and courier transports, and the listed features.
     */
    fun localCapabilities(): DeviceCapabilities = DeviceCapabilities(
        localPeerId.toHex(),
        PlatformKind.ANDROID,
        ProtocolRange(1, 2),
        setOf(TransportKind.LOCAL_LAN, TransportKind.BLE, TransportKind.COURIER),
        setOf(
            ProductFeature.TEXT,
            ProductFeature.UNIVERSAL_FILES,
            ProductFeature.CIRCLES,
            ProductFeature.RICH_MEDIA,
            ProductFeature.VIDEO_CIRCLES,
            ProductFeature.DELEGATED_DEVICES,
        ),
        49152,
        2147483648L,
    )

    /**
     * Null until the peer has announced capabilities; otherwise the negotiator's verdict for the
     * required features, which default to TEXT.
     */
    fun capabilityAgreement(
        peerId: ByteArray,
        requiredFeatures: Set<ProductFeature> = setOf(ProductFeature.TEXT),
    ): CapabilityAgreement? {
        val capabilities = registry.get(peerId)?.capabilities ?: return null
        return CapabilityNegotiator.negotiate(localCapabilities(), capabilities, requiredFeatures)
    }

    fun outboxSize(): Int = outbox.size()

    fun courierBagSize(): Int = courierBag.size()

    fun trustedContactCount(): Int = trustedContacts.snapshot().size

    fun sessionCount(): Int = sessions.sessionCount()

    /** Own signing key or a verified contact's key whose SHA-256 matches the root id. */
    fun resolveCircleRootSigningKey(rootIdentityId: CircleRootId): ByteArray? {
        // Our own key wins when its SHA-256 equals the root id. Otherwise the first verified
        // contact whose signing key hashes to the root id is returned as a copy; unverified
        // contacts are skipped even when the hash matches.
        val own = identity.signingPublicKey()
        if (NoiseCrypto.sha256(own).contentEquals(rootIdentityId.copyBytes())) {
            return own
        }
        return trustedContacts.snapshot().firstNotNullOfOrNull { contact ->
            contact.signingPublic?.copyOf()?.takeIf { key ->
                contact.verified && NoiseCrypto.sha256(key).contentEquals(rootIdentityId.copyBytes())
            }
        }
    }

    fun publicCacheSize(): Int = publicCache.size()

    /**
     * One fact per remote revocation statement held by the trust service, recording whether a
     * matching session was torn down and whether a matching credential was refused.
     */
    internal fun pairingRevocationFieldFacts(): List<PairingRevocationFieldFact> =
        deviceTrust.remoteRevocationSnapshot().map { statement ->
            val subjectKey = pairingRevocationSubjectKey(statement.rootIdentityId, statement.deviceSerial)
            PairingRevocationFieldFact(
                statement.rootIdentityId.copyOf(),
                statement.deviceSerial.copyBytes(),
                true,
                fieldRevokedSessionInvalidated.contains(subjectKey),
                fieldRevokedCredentialRejected.contains(subjectKey),
            )
        }

    /**
     * Drops the session but keeps the peer's fingerprint and verified flag in the registry,
     * marking only that no session exists.
     */
    internal fun invalidateNoiseSession(peerId: ByteArray) {
        sessions.invalidate(peerId)
        val info = registry.get(peerId) ?: return
        registry.setCryptoIdentity(peerId, info.fingerprint, info.fingerprintVerified, false)
        publishPeers()
    }

    // Safety lookups fail closed: an unreadable store counts as blocked / muted.
    fun isPeerBlocked(peerHex: String): Boolean =
        runCatching { peerSafety.isBlocked(peerHex) }.getOrDefault(true)

    /**
     * As with isPeerBlocked, an unreadable store reads as muted.
     */
    fun isPeerMuted(peerHex: String): Boolean =
        runCatching { peerSafety.isMuted(peerHex) }.getOrDefault(true)

    /**
     * Returns false when the store write fails; untilMs defaults to Long.MAX_VALUE.
     */
    fun setPeerBlocked(peerHex: String, blocked: Boolean, untilMs: Long = Long.MAX_VALUE): Boolean =
        runCatching { peerSafety.setBlocked(peerHex, blocked, untilMs) }.getOrDefault(false)

    fun setPeerMuted(peerHex: String, muted: Boolean, untilMs: Long = Long.MAX_VALUE) = runCatching {
        peerSafety.setMuted(peerHex, muted, untilMs)
    }.getOrDefault(false)

    /**
     * Returns the store's report count, or null when the store fails or returns no record.
     */
    fun reportPeer(peerHex: String, nowMs: Long = System.currentTimeMillis()) = runCatching {
        peerSafety.report(peerHex, nowMs)?.count
    }.getOrNull()

    /**
     * True only if some consent record bound to this peer passes all seven policy inputs: a
     * healthy store, a peer that is not blocked, a signed announce seen, an ACTIVE record with an
     * unexpired grant, the capability granted, and both the Noise and signing keys of both sides
     * matching what the record named. Example: a grant with expiresAtMs 1,000 checked at nowMs
     * 1,000 fails the expiry input.
     */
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
            // The record's peer id on the side opposite us; a record for another peer never
            // matches, even if every key check would pass.
            val boundPeer = record.peerId(localPeerId)
            boundPeer?.contentEquals(peerId) == true && PeerCapabilityPolicy.allows(
                trustConsents.isHealthy,
                isPeerBlocked(peerHex),
                info.authenticatedAnnounce,
                record.status == TrustRequestStatus.ACTIVE && grant != null && nowMs < grant.expiresAtMs,
                grant != null && capability in grant.capabilities,
                info.staticPublicKey?.contentEquals(peerNoise) == true && identity.staticPublicKey().contentEquals(localNoise),
                info.signingPublicKey?.contentEquals(peerSigning) == true && identity.signingPublicKey().contentEquals(localSigning),
            )
        }
    }

    /**
     * Requester side of the first step. The request is refused before any work for a negative
     * clock, an empty capability set or a blocked peer, and the target must be an 8-byte id whose
     * signed announce supplied both of its keys.
     */
    fun requestTrust(peerHex: String, capabilities: Set<TrustCapability> = setOf(TrustCapability.CHAT, TrustCapability.FILES), nowMs: Long = System.currentTimeMillis()): Boolean {
        if (nowMs < 0L || capabilities.isEmpty() || isPeerBlocked(peerHex)) return false
        val peerId = runCatching { peerHex.hexToBytes() }.getOrNull()?.takeIf { it.size == 8 } ?: return false
        val info = registry.get(peerId)?.takeIf { it.authenticatedAnnounce } ?: return false
        val peerNoiseKey = info.staticPublicKey ?: return false
        val peerSigningKey = info.signingPublicKey ?: return false
        // A request stays valid for 24 × 60 × 60 × 1000 = 86,400,000 ms, and a fresh random
        // request id and nonce are drawn for each attempt.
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
            createdAtMs = nowMs,
            expiresAtMs = nowMs + 24 * 60 * 60 * 1000L,
            capabilities = capabilities,
            proofMethod = TrustProofMethod.NONE,
            nonce = NoiseCrypto.secureRandomBytes(16),
            transcriptSha256 = ByteArray(32),
        ))
        // The request is stored before it is sent, so a failed send still leaves the outgoing
        // request on record while the method returns false.
        if (!trustConsents.recordRequest(request)) return false
        trustFieldEvidence.record("request_created")
        refreshTrustRequests(nowMs)
        return sendTrustControl(request, peerId)
    }

    /**
     * Recipient side of the second step: builds, stores and sends a signed acceptance for an
     * incoming request, and returns the SAS or QR code the user must show.
     */
    fun acceptTrustRequest(
        requestIdHex: String,
        capabilities: Set<TrustCapability>,
        method: TrustProofMethod,
        nowMs: Long = System.currentTimeMillis(),
    ): TrustAcceptanceOffer? {
        // Accepting needs a real proof method, at least one capability and a non-negative clock.
        if (method == TrustProofMethod.NONE || capabilities.isEmpty() || nowMs < 0L) return null
        val requestId = runCatching { requestIdHex.hexToBytes() }.getOrNull() ?: return null
        val request = trustConsents.get(requestId) ?: return null
        // Only a pending incoming request that has not expired can be accepted, and only
        // capabilities the request asked for can be granted.
        if (request.direction != TrustRequestDirection.INCOMING || request.status != TrustRequestStatus.PENDING || nowMs >= request.request.expiresAtMs) return null
        if (capabilities.any { it !in request.request.capabilities }) return null
        // The acceptance lives at most five minutes and never past the request. Example: a request
        // expiring two minutes from now gives an acceptance that expires then, not in five
        // minutes.
        val acceptanceExpiry = minOf(request.request.expiresAtMs, nowMs + 5 * 60 * 1000L)
        if (acceptanceExpiry <= nowMs) return null
        val acceptance = signTrustControl(request.request.copy(
            kind = TrustControlKind.ACCEPT,
            actorRole = TrustActorRole.RECIPIENT,
            createdAtMs = nowMs,
            expiresAtMs = acceptanceExpiry,
            capabilities = capabilities,
            proofMethod = method,
            nonce = NoiseCrypto.secureRandomBytes(16),
            transcriptSha256 = ByteArray(32),
            signature = ByteArray(0),
        ))
        // The acceptance is stored before any send; the evidence label below names the proof
        // method.
        if (!trustConsents.recordAcceptance(acceptance)) return null
        trustFieldEvidence.record(when (method) {
            TrustProofMethod.QR -> "accept_qr_created"
            TrustProofMethod.REMOTE_SAS -> "accept_sas_created"
            TrustProofMethod.DIRECT_CONSENT -> "accept_direct_created"
            TrustProofMethod.NONE -> return null
        })
        refreshTrustRequests(nowMs)
        // A QR acceptance is not sent, because the requester gets it by scanning the returned
        // code. Other methods must be sent, and a failed send returns null although the acceptance
        // stays recorded.
        if (method != TrustProofMethod.QR && !sendTrustControl(acceptance, request.request.requesterPeerId)) return null
        // Both sides hash the same request and acceptance, so the SAS shown here matches the one
        // that trustProofSas and confirmTrustProof compute on the requester.
        val transcript = TrustTranscript.input(request.request, acceptance)
        return TrustAcceptanceOffer(
            requestIdHex = requestIdHex.lowercase(),
            method = method,
            sas = pairingSas(NoiseCrypto.sha256(transcript)),
            qrCode = acceptance.takeIf { method == TrustProofMethod.QR }?.let { TrustControlTextCodec.encodeAcceptance(it) },
            expiresAtMs = acceptance.expiresAtMs,
        )
    }

    /**
     * Direct-consent acceptance; true when acceptTrustRequest produced an offer.
     */
    fun approveTrustRequest(requestIdHex: String, capabilities: Set<TrustCapability>, nowMs: Long = System.currentTimeMillis()): Boolean =
        acceptTrustRequest(requestIdHex, capabilities, TrustProofMethod.DIRECT_CONSENT, nowMs) != null

    fun trustProofSas(requestIdHex: String): String? {
        val requestId = runCatching { requestIdHex.hexToBytes() }.getOrNull() ?: return null
        val record = trustConsents.get(requestId) ?: return null
        // Null until an acceptance is on record, and null if the transcript cannot be built.
        val acceptance = record.acceptance ?: return null
        return runCatching { pairingSas(NoiseCrypto.sha256(TrustTranscript.input(record.request, acceptance))) }.getOrNull()
    }

    /**
     * Requester side of the proof step. It is run by hand for SAS or QR, and automatically from
     * handleDecodedPrivate when a direct-consent ACCEPT arrives.
     */
    fun confirmTrustProof(requestIdHex: String, enteredSas: String? = null, scannedQr: String? = null, nowMs: Long = System.currentTimeMillis()): Boolean {
        if (nowMs < 0L) return false
        val requestId = runCatching { requestIdHex.hexToBytes() }.getOrNull() ?: return false
        var record = trustConsents.get(requestId) ?: return false
        if (record.direction != TrustRequestDirection.OUTGOING) return false
        // A scanned QR must carry the recipient's valid signature over this same request with
        // proof method QR, and it is stored before the record is read again.
        if (scannedQr != null) {
            val acceptance = TrustControlTextCodec.decodeAcceptance(scannedQr) ?: return false
            if (!verifyTrustControl(acceptance, acceptance.recipientPeerId) ||
                !acceptance.requestId.contentEquals(record.request.requestId) ||
                acceptance.proofMethod != TrustProofMethod.QR ||
                !trustConsents.recordAcceptance(acceptance)) return false
            // Read again so that the acceptance just stored is the one checked below.
            record = trustConsents.get(requestId) ?: return false
        }
        val acceptance = record.acceptance ?: return false
        // Only one proof ack is allowed per record, and only before the acceptance expires.
        if (nowMs >= acceptance.expiresAtMs || record.proofAck != null) return false
        val transcript = runCatching { NoiseCrypto.sha256(TrustTranscript.input(record.request, acceptance)) }.getOrNull() ?: return false
        // REMOTE_SAS needs the user to type the SAS derived from the transcript, QR needs the code
        // to be scanned in this very call, and DIRECT_CONSENT needs neither.
        if (acceptance.proofMethod == TrustProofMethod.REMOTE_SAS && enteredSas != pairingSas(transcript)) return false
        if (acceptance.proofMethod == TrustProofMethod.QR && scannedQr == null) return false
        // The ack gets the same five-minute cap as an acceptance, bounded by the request's expiry.
        val proofExpiry = minOf(record.request.expiresAtMs, nowMs + 5 * 60 * 1000L)
        if (proofExpiry <= nowMs) return false
        // The ack carries the transcript hash and no capabilities, which tells the recipient which
        // acceptance was proven.
        val ack = signTrustControl(record.request.copy(
            kind = TrustControlKind.ACK,
            actorRole = TrustActorRole.REQUESTER,
            createdAtMs = nowMs,
            expiresAtMs = proofExpiry,
            capabilities = emptySet(),
            proofMethod = acceptance.proofMethod,
            transcriptSha256 = transcript,
            nonce = NoiseCrypto.secureRandomBytes(16),
            signature = ByteArray(0),
        ))
        // The ack is stored before sending; a failed send returns false with the ack kept.
        if (!trustConsents.recordProofAck(ack)) return false
        trustFieldEvidence.record("proof_ack_created")
        refreshTrustRequests(nowMs)
        return sendTrustControl(ack, record.request.recipientPeerId)
    }

    /**
     * Recipient side of the last step. It needs an incoming record whose proof ack arrived while
     * the acceptance is still valid.
     */
    fun grantTrust(requestIdHex: String, enteredSas: String? = null, nowMs: Long = System.currentTimeMillis()): Boolean {
        if (nowMs < 0L) return false
        val requestId = runCatching { requestIdHex.hexToBytes() }.getOrNull() ?: return false
        val record = trustConsents.get(requestId) ?: return false
        val acceptance = record.acceptance ?: return false
        if (record.direction != TrustRequestDirection.INCOMING || record.proofAck == null || nowMs >= acceptance.expiresAtMs) return false
        val transcript = runCatching { NoiseCrypto.sha256(TrustTranscript.input(record.request, acceptance)) }.getOrNull() ?: return false
        // For REMOTE_SAS the recipient types the SAS as well; other methods need no entry.
        if (acceptance.proofMethod == TrustProofMethod.REMOTE_SAS && enteredSas != pairingSas(transcript)) return false
        // The grant lasts 365 × 24 × 60 × 60 × 1000 = 31,536,000,000 ms, and the trailing 1000L
        // keeps the product a Long. It grants exactly the acceptance's capabilities and carries
        // the transcript hash, which the requester checks before it activates the grant.
        val grant = signTrustControl(record.request.copy(
            kind = TrustControlKind.GRANT,
            actorRole = TrustActorRole.RECIPIENT,
            createdAtMs = nowMs,
            expiresAtMs = nowMs + 365 * 24 * 60 * 60 * 1000L,
            capabilities = acceptance.capabilities,
            proofMethod = acceptance.proofMethod,
            transcriptSha256 = transcript,
            nonce = NoiseCrypto.secureRandomBytes(16),
            signature = ByteArray(0),
        ))
        // The grant is active locally before it is sent, so hasActiveTrust on this side can pass
        // even if the send fails.
        if (!trustConsents.activateGrant(grant)) return false
        trustFieldEvidence.record("grant_activated")
        refreshTrustRequests(nowMs)
        return sendTrustControl(grant, record.request.requesterPeerId)
    }

    /**
     * Pins a peer only when its signed announce supplied both keys.
     */
    private fun persistVerifiedPeer(peerId: ByteArray): Boolean {
        val peer = registry.get(peerId) ?: return false
        if (!peer.authenticatedAnnounce) return false
        val staticPub = peer.staticPublicKey ?: return false
        val signingKey = peer.signingPublicKey ?: return false
        val fingerprint = NoiseCrypto.fingerprint(staticPub)
        // The contact store is written first. Sessions and the registry are marked verified only
        // after that write succeeds, so a failed write marks nothing.
        if (!trustedContacts.markVerified(peerId, staticPub, signingKey)) return false
        sessions.markVerified(fingerprint)
        registry.setCryptoIdentity(
            peerId = peerId,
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
        // A negative clock throws IllegalArgumentException here.
        require(nowMs >= 0)
        val signingKey = identity.signingPublicKey()
        val noiseKey = identity.staticPublicKey()
        // The serial is the first 16 bytes of a SHA-256 over the domain tag and both public keys,
        // so every offer from the same identity has the same serial while the challenge changes.
        val serial = NoiseCrypto.sha256(PAIRING_SERIAL_DOMAIN + signingKey + noiseKey)
            .copyOf(16)
        // The offer expires 300,000 ms after nowMs; safePairingDisplayName cleans the display name
        // and cuts it to 64 UTF-8 bytes.
        val payload = PairingQrPayload(
            challenge = NoiseCrypto.secureRandomBytes(16),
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
        // The scanning side hashes the same transcript input in inspectPairingCode, so both
        // screens show the same SAS.
        val transcriptHash = NoiseCrypto.sha256(PairingQrTextCodec.transcriptInput(payload))
        return PairingOffer(
            code = PairingQrTextCodec.encode(payload),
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
        // A negative clock starts nothing.
        if (nowMs < 0) return false
        // Each discovery gets a fresh nonce and a 30,000 ms window and discards the invites of the
        // previous one; the result tells whether the query reached any link.
        val nonce = NoiseCrypto.secureRandomBytes(16)
        circleDiscoveryNonce = nonce
        circleDiscoveryExpiresAtMs = nowMs + 30_000L
        discoveredCircleInvites.clear()
        return sendCircleDiscoveryQuery(nonce, nowMs)
    }

    /** Re-sends the armed query while it is still valid; otherwise starts a new discovery. */
    @Synchronized
    fun refreshCircleDiscovery(nowMs: Long = System.currentTimeMillis()): Boolean {
        val nonce = circleDiscoveryNonce
        // Example: a discovery started at 0 is re-sent with its nonce at 29,999 ms, but at 30,000
        // ms it is restarted with a new nonce.
        if (nonce == null || nowMs >= circleDiscoveryExpiresAtMs) return startCircleDiscovery(nowMs)
        // Invites are pruned before the re-send, so stale sightings drop out even when no new
        // offers arrive.
        pruneDiscoveredCircleInvites(nowMs)
        return sendCircleDiscoveryQuery(nonce, nowMs)
    }

    @Synchronized
    fun stopCircleDiscovery() {
        // The nonce is zeroed before it is dropped; while it is null, handleCircleDiscovery
        // ignores every later offer.
        circleDiscoveryNonce?.fill(0)
        circleDiscoveryNonce = null
        circleDiscoveryExpiresAtMs = 0L
        discoveredCircleInvites.clear()
    }

    @Synchronized
    fun discoveredCircleInvites(nowMs: Long = System.currentTimeMillis()): List<DiscoveredCircleInvite> {
        // Pruning on each read keeps invites past their age limits out of the list.
        pruneDiscoveredCircleInvites(nowMs)
        // The newest sightings come first. Ties are ordered by invite id, so the order is stable.
        return discoveredCircleInvites.values.sortedWith(
            compareByDescending<DiscoveredCircleInvite> { it.receivedAtMs }.thenBy { it.id }
        )
    }

    private fun sendCircleDiscoveryQuery(nonce: ByteArray, nowMs: Long): Boolean {
        // The query is valid for 30,000 ms and goes out with no recipient and TTL 0, which
        // handleCircleDiscovery demands of discovery frames; no receive path relays discovery
        // packets onward.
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
        // A negative clock yields null, as does a code that does not decode.
        if (nowMs < 0) return null
        val payload = PairingQrTextCodec.decode(code) ?: return null
        // The peer id is derived from the code's Noise key, so a code cannot name an id other than
        // the one its key gives.
        val peerId = NoiseCrypto.peerIdFromStatic(payload.deviceNoisePublicKey)
        val observed = registry.get(peerId)
        // The first failing check decides the readiness, in this order: self, then the clock
        // window, then whether the announced identity matches the code.
        val readiness = when {
            // The double negation reduces to equality, so a code carrying our own key is SELF.
            !peerId.contentEquals(localPeerId).not() -> PairingReadiness.SELF
            // A code may be created up to 120,000 ms ahead of our clock. Example: createdAtMs of
            // now+120,000 passes, while now+120,001 is NOT_YET_VALID.
            nowMs + 120_000L < payload.createdAtMs -> PairingReadiness.NOT_YET_VALID
            nowMs >= payload.expiresAtMs -> PairingReadiness.EXPIRED
            observed == null -> PairingReadiness.PEER_NOT_SEEN
            !observed.authenticatedAnnounce -> PairingReadiness.ANNOUNCE_NOT_AUTHENTICATED
            // Both the Noise key and the signing key in the code must equal the keys from the
            // peer's signed announce.
            observed.staticPublicKey == null || !observed.staticPublicKey.contentEquals(payload.deviceNoisePublicKey) ->
                PairingReadiness.IDENTITY_MISMATCH
            observed.signingPublicKey == null || !observed.signingPublicKey.contentEquals(payload.deviceSigningPublicKey) ->
                PairingReadiness.IDENTITY_MISMATCH
            else -> PairingReadiness.READY
        }
        // The candidate is returned for every readiness; only READY lets confirmPairing go
        // further.
        val transcriptHash = NoiseCrypto.sha256(PairingQrTextCodec.transcriptInput(payload))
        return PairingCandidate(
            code = code,
            peerHex = peerId.toHex(),
            displayName = payload.displayName,
            fingerprint = NoiseCrypto.fingerprint(payload.deviceNoisePublicKey),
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
        // Decoded again here to get the payload, which inspectPairingCode does not return.
        val payload = PairingQrTextCodec.decode(code) ?: return PairingVerifyResult.INVALID_CODE
        val candidate = inspectPairingCode(code, nowMs) ?: return PairingVerifyResult.INVALID_CODE
        // The code must name the peer the user picked, compared as hex without regard to case.
        if (!candidate.peerHex.equals(expectedPeerHex, ignoreCase = true)) return PairingVerifyResult.WRONG_PEER
        if (candidate.readiness != PairingReadiness.READY) return PairingVerifyResult.NOT_READY

        val peerId = NoiseCrypto.peerIdFromStatic(payload.deviceNoisePublicKey)
        val transcriptHash = NoiseCrypto.sha256(PairingQrTextCodec.transcriptInput(payload))
        // The session registry decides the outcome and is handed the callback that pins the peer;
        // its COMMIT_REJECTED outcome is reported as SECURE_STORE_FAILED.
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
        // Only a peer with a signed announce and a person root id spreads the alias to that
        // person's other devices.
        val peer = registry.get(peerId)
        val personPeers = peer?.takeIf { it.authenticatedAnnounce && it.personRootIdentityId != null }
            ?.let { registry.peersForPerson(it.personIdentityKey()) }
            .orEmpty()
        // Fallback chain: all devices of the person, else the peer itself, else the raw id even
        // when the registry has never seen it.
        val targets = personPeers.ifEmpty { listOfNotNull(peer) }.map { it.peerId }.ifEmpty { listOf(peerId) }
        // The alias is stored for every target first. The registry then takes whatever the store
        // now holds for each target, and nothing changes in memory if the store write fails.
        val stored = trustedContacts.setAliasForPeers(targets, alias)
        if (!stored) return false
        targets.forEach { target -> registry.setAlias(target, trustedContacts.get(target)?.alias) }
        publishPeers()
        return true
    }

    fun sendReadReceipt(peerId: ByteArray, messageId: ByteArray): Boolean {
        // Both ids must be exactly 8 bytes.
        if (peerId.size == 8 && messageId.size == 8) {
            val envelope = encodePrivateEnvelope(PrivateMsgType.READ_RECEIPT, messageId)
            // The receipt goes over a live session if there is one. It is never put in the outbox,
            // so a failed send is not retried.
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
        val requestId = runCatching { requestIdHex.hexToBytes() }.getOrNull() ?: return false
        val current = trustConsents.get(requestId) ?: return false
        // Only incoming requests can be declined, whatever their status.
        if (current.direction != TrustRequestDirection.INCOMING || nowMs < 0) return false
        val base = current.request
        // The decline is valid until the earlier of the request's expiry and five minutes from
        // now, and it is stored before it is sent.
        val message = signTrustControl(
            base.copy(
                kind = TrustControlKind.DECLINE,
                actorRole = TrustActorRole.RECIPIENT,
                createdAtMs = nowMs,
                expiresAtMs = minOf(base.expiresAtMs, nowMs + 300_000L),
                capabilities = emptySet(),
                proofMethod = TrustProofMethod.NONE,
                nonce = NoiseCrypto.secureRandomBytes(16),
                transcriptSha256 = ByteArray(32),
                signature = ByteArray(0)
            )
        )
        if (!trustConsents.recordDecline(message)) return false
        trustFieldEvidence.record("decline_created")
        refreshTrustRequests(nowMs)
        return sendTrustControl(message, base.requesterPeerId)
    }

    /**
     * Sends a signed revoke for an active trust record to the peer on the other side; the local
     * record is updated first.
     */
    fun revokeTrust(
        requestIdHex: String,
        nowMs: Long = System.currentTimeMillis()
    ): Boolean {
        val requestId = runCatching { requestIdHex.hexToBytes() }.getOrNull() ?: return false
        val current = trustConsents.get(requestId) ?: return false
        // Either side may revoke an ACTIVE record; the revoke goes to whichever peer is opposite
        // us in the record.
        val target = current.peerId(localPeerId) ?: return false
        if (current.status != TrustRequestStatus.ACTIVE || nowMs < 0) return false
        val base = current.request
        // The signer role follows whether we created the request; the receiver's
        // verifyTrustControl relates it to the envelope origin through actorPeerId.
        val signerRole = if (base.requesterPeerId.contentEquals(localPeerId)) {
            TrustActorRole.REQUESTER
        } else {
            TrustActorRole.RECIPIENT
        }
        val message = signTrustControl(
            base.copy(
                kind = TrustControlKind.REVOKE,
                actorRole = signerRole,
                createdAtMs = nowMs,
                expiresAtMs = nowMs + 300_000L,
                capabilities = current.grant?.capabilities.orEmpty(),
                proofMethod = TrustProofMethod.NONE,
                nonce = NoiseCrypto.secureRandomBytes(16),
                transcriptSha256 = ByteArray(32),
                signature = ByteArray(0)
            )
        )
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

    /**
     * Stops the mesh and erases every store, cache and session the engine holds; identity keys are
     * not touched here.
     */
    @Synchronized
    fun panicWipeLocalState() {
        // Links are stopped first, so nothing is written or received while the stores are cleared.
        stopInternal()
        // Each store is cleared through its wrapper and then at the blob level.
        outbox.clear()
        outboxStore.clear()
        courierBag.clear()
        courierStore.clear()
        deliveredMessages.clear()
        deliveredStore.clear()
        // These three checks throw IllegalStateException when a secure wipe fails, and every later
        // step is then left undone.
        check(privateChatCommits.clear()) { "Encrypted private commit journal wipe failed" }
        privateCommitStore.clear()
        trustedContacts.clear()
        trustedContactBlob.clear()
        check(peerSafety.clear()) { "Secure peer safety storage wipe failed" }
        check(trustConsents.clear()) { "Encrypted trust consent storage wipe failed" }
        // Republishes the now-empty consent list, so the flow does not keep showing wiped records.
        refreshTrustRequests()
        publicCache.clear()
        pendingPublic.clear()
        metrics.clear()
        sessions.clear()
        registry.clear()
        // Clearing the seen set lets packets seen before the wipe be accepted again.
        ingress.seenSet().clear()
        emitStatus("Panic wipe: local mesh state cleared")
    }

    /**
     * Builds the BLE peripheral and central, starts them and launches the announce loop; stop, or
     * a failed start, undoes this through stopInternal.
     */
    @Synchronized
    fun start() {
        // Repeated calls while running do nothing, so a second BLE stack is never built; nor does a
        // start while Bluetooth is turned off in Settings.
        if (_running.value || !appPrefs.bluetoothEnabled()) return
        emitStatus("Starting mesh… peer=${localPeerId.toHex().take(8)} fp=${identity.shortFingerprint()}")
        // The peripheral callback passes no peer id for a written packet, while the central's
        // notify callback can pass one.
        peripheral = BlePeripheral(
            context = appContext,
            localPeerId = localPeerId,
            onPacketWritten = { address, data -> onRawPacket(address, null, data) },
            onLog = { emitStatus(it) }
        )
        central = BleCentral(
            context = appContext,
            localPeerId = localPeerId,
            onScanPeer = { peer ->
                registry.touchScan(peer.peerId, peer.rssi, peer.address)
                publishPeers()
            },
            onPacketNotify = { address, peerId, data -> onRawPacket(address, peerId, data) },
            onLink = { address, peerId, up ->
                if (!up) authenticatedLinkPeers.remove(normalizeLinkAddress(address))
                if (peerId != null) {
                    // A link change with a known peer id updates that peer's connected flag and
                    // address; a dropped link has already lost its authenticated-peer mapping
                    // above.
                    registry.setConnected(peerId, up, address)
                    publishPeers()
                    // A new link to a known peer triggers an outbox retry, a courier offer and a
                    // six-hour sync request to that peer.
                    if (up) {
                        flushOutboxFor(peerId); flushCourierBagFor(peerId); requestSyncFrom(peerId)
                    }
                }
                noteTopologyChanged()
                emitStatus(if (up) "Link up $address" else "Link down $address")
            },
            onLog = { emitStatus(it) }
        )

        // The power-saver preference picks the scan mode and is read once per start.
        val saver = appPrefs.powerSaver()
        val p = peripheral?.start() ?: false
        val c = central?.startScan(powerSaver = saver) ?: false
        // Running if either side came up; if both failed, stopInternal tears down what was built.
        _running.value = p || c

        if (_running.value) {
            // Stability is measured from this start, not from the last run.
            topologyChangedAtMs = System.currentTimeMillis()
            // Drains a wake signal left over from an earlier run, so the first wait is not cut
            // short.
            announceWake.tryReceive()
            announceJob = scope.launch {
                // Each turn announces, floods the local revocation statements again and expires
                // stalled handshakes, whose queued messages move to the sealed path in
                // handleNoiseFailure.
                while (isActive) {
                    broadcastAnnounce()
                    broadcastDeviceRevocations()
                    sessions.expirePending().forEach(::handleNoiseFailure)
                    val now = System.currentTimeMillis()
                    // The wait ends at the adaptive interval or at the next wake from
                    // noteTopologyChanged. withTimeoutOrNull returns null on timeout, and the loop
                    // continues either way.
                    withTimeoutOrNull(AdaptiveAnnouncePolicy.intervalMs(
                        authenticatedDirectPeers = authenticatedLinkPeers.values.toSet().size,
                        stableForMs = (now - topologyChangedAtMs).coerceAtLeast(0L),
                        jitterUnit = random.nextDouble(),
                        adaptive = appPrefs.adaptiveAnnounce()
                    )) { awaitAnnounceWake() }
                }
            }
            emitStatus("Mesh running (Noise XX, scan=${if (saver) "saver" else "balanced"}) peripheral=$p central=$c")
        } else {
            emitStatus("Mesh failed to start (BT off?)")
            stopInternal()
        }
    }

    @Synchronized
    fun stop() {
        stopInternal()
        emitStatus("Mesh stopped")
    }

    /**
     * While running, the new name is announced at once instead of at the next loop turn.
     */
    fun setNickname(nickname: String) {
        identity.setNickname(nickname)
        if (_running.value) broadcastAnnounce()
    }

    fun setDeviceName(deviceName: String) {
        identity.setDeviceName(deviceName)
        if (_running.value) broadcastAnnounce()
    }

    fun sendPublicMessage(text: String): Boolean {
        val payload = text.encodeToByteArray()
        // The UTF-8 text must be 1 to 4,096 bytes.
        if (payload.isEmpty() || payload.size > 4096) return false
        val packet = signedPublicPacket(payload)
        // Cached before sending, so our own message is among those replayed for sync requests.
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
        // The TTL defaults to originTtl for the type, which depends on the current number of
        // logical peers.
        val unsigned = RenbeRoPacket(
            type = type,
            ttl = ttl,
            timestampMs = System.currentTimeMillis(),
            senderId = localPeerId,
            recipientId = recipientId,
            payload = payload
        )
        // Signed with our signing key; receivers check the signature against the key from our
        // signed announce.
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
        if (isPeerBlocked(peerId.toHex())) return false
        // A refusal for lack of trust also leaves a chat_denied evidence label and a status line.
        if (!hasActiveTrust(peerId.toHex(), TrustCapability.CHAT)) {
            trustFieldEvidence.record("chat_denied"); emitStatus("Private chat requires an active consent grant"); return false
        }
        // A caller-supplied id must be exactly 8 bytes; it replaces the random id, so retries
        // reuse it.
        if (stableMessageId != null && stableMessageId.size != 8) return false
        val payload = text.encodeToByteArray()
        if (payload.isEmpty() || payload.size > 4096) return false
        // Planning may refuse the send outright, and the reason is then emitted as a status line.
        val plan = planPrivateDelivery(
            peerId = peerId, kind = PrivateDeliveryKind.CHAT, frameBytes = payload.size,
            routeByteCount = payload.size.toLong(), fileBytes = null,
            localPeerReachable = authenticatedLocalLanSender != null
        ) ?: return false
        // Given a LAN sender, resolve can deliver directly. The lambda plans the message again
        // with the LAN route marked unreachable, for use on the mesh path.
        val resolution = PrivateRouteDispatch().resolve(plan, authenticatedLocalLanSender) {
            planPrivateDelivery(
                peerId = peerId, kind = PrivateDeliveryKind.CHAT, frameBytes = payload.size,
                routeByteCount = payload.size.toLong(), fileBytes = null,
                localPeerReachable = false
            )
        }
        // DeliveredDirect means the LAN sender took the message and nothing goes onto the mesh.
        if (resolution == PrivateRouteResolution.DeliveredDirect) return true
        return (resolution as? PrivateRouteResolution.SendOverMesh)?.plan?.let {
            sendPrivatePayload(peerId, PrivateMsgType.CHAT, payload, text, emitChatTx = true, plan = it, stableMessageId = stableMessageId)
        } ?: false
    }

    /**
     * Sends one encoded file protocol message through the same block and trust gates as chat, but
     * checks the FILES grant.
     */
    fun sendFileTransferMessage(
        peerId: ByteArray,
        encodedMessage: ByteArray,
        stableMessageId: ByteArray? = null,
        authenticatedLocalLanSender: (() -> Boolean)? = null,
        allowBleOrCourier: Boolean = true
    ): Boolean {
        if (isPeerBlocked(peerId.toHex())) return false
        if (!hasActiveTrust(peerId.toHex(), TrustCapability.FILES)) {
            trustFieldEvidence.record("files_denied"); emitStatus("File transfer requires an active files consent grant"); return false
        }
        if (stableMessageId != null && stableMessageId.size != 8) return false
        // The encoded message must decode as a file protocol message and stay within 12,288 bytes.
        val message = FileProtocolCodec.decode(encodedMessage) ?: return false
        if (encodedMessage.size > 12288) return false
        // Routing uses the file size for offers. Example: an offer for a 5,000,000-byte file is
        // planned on 5,000,000 bytes even though its encoded form is small.
        val byteCount = (message as? FileOffer)?.byteCount ?: encodedMessage.size.toLong()
        // Chunks are planned as FILE_CHUNK; offers, acks and every other file message are planned
        // as FILE_CONTROL.
        val kind = if (message is FileChunk) PrivateDeliveryKind.FILE_CHUNK else PrivateDeliveryKind.FILE_CONTROL
        val plan = planPrivateDelivery(
            peerId = peerId, kind = kind, frameBytes = encodedMessage.size,
            routeByteCount = byteCount, fileBytes = (message as? FileOffer)?.byteCount,
            localPeerReachable = authenticatedLocalLanSender != null
        ) ?: return false
        // allowBleOrCourier is handed to resolve along with the LAN sender.
        val resolution = PrivateRouteDispatch().resolve(plan, authenticatedLocalLanSender, allowBleOrCourier) {
            planPrivateDelivery(
                peerId = peerId, kind = kind, frameBytes = encodedMessage.size,
                routeByteCount = byteCount, fileBytes = (message as? FileOffer)?.byteCount,
                localPeerReachable = false
            )
        }
        if (resolution == PrivateRouteResolution.DeliveredDirect) return true
        return (resolution as? PrivateRouteResolution.SendOverMesh)?.plan?.let {
            // File acks also get the stored sealed copy sent at once, in addition to the session
            // send.
            sendPrivatePayload(
                peerId, PrivateMsgType.FILE_TRANSFER, encodedMessage, "file-${message::class.simpleName}", emitChatTx = false,
                plan = it, redundantSealedCopy = message is FileAck, stableMessageId = stableMessageId
            )
        } ?: false
    }

    fun sendCircleControlMessage(peerId: ByteArray, encodedMessage: ByteArray): Boolean {
        // Only the block list gates circle control: no trust grant is needed and no LAN route is
        // tried.
        if (isPeerBlocked(peerId.toHex())) return false
        // The message must decode as a circle transport envelope and be at most 12,288 bytes; its
        // kind names the log label.
        val envelope = CircleTransportCodec.decode(encodedMessage) ?: return false
        if (encodedMessage.size > 12288) return false
        val plan = planPrivateDelivery(
            peerId = peerId, kind = PrivateDeliveryKind.CIRCLE_CONTROL, frameBytes = encodedMessage.size,
            routeByteCount = encodedMessage.size.toLong(), fileBytes = null,
            localPeerReachable = false
        ) ?: return false
        return sendPrivatePayload(
            peerId, PrivateMsgType.CIRCLE_CONTROL, encodedMessage,
            "circle-${envelope.kind.name.lowercase()}", emitChatTx = false, plan = plan
        )
    }

    private fun signTrustControl(unsigned: TrustControlMessage): TrustControlMessage {
        // The signature must start empty. The signed bytes are the message's signing input, which
        // verifyTrustControl rebuilds with an empty signature.
        require(unsigned.signature.isEmpty())
        return unsigned.copy(
            signature = Ed25519Keys.sign(identity.signingPrivateKey(), TrustControlCodec.signingInput(unsigned))
        )
    }

    /**
     * Accepts a trust message only if the side that sent the envelope signed it, and it names our
     * current keys for our side and the announced keys for the other side.
     */
    private fun verifyTrustControl(message: TrustControlMessage, envelopeOrigin: ByteArray): Boolean {
        // Rejects unless the signature is 64 bytes, the actor is the peer the envelope came from,
        // each peer id derives from its own Noise key, and the actor's signing key verifies the
        // message.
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
        // Exactly one side of the message must be us. Example: a message naming us as both
        // requester and recipient, or as neither, fails here.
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
        // The keys the message names for our side must be our current keys.
        if (!localNoiseMatches || !localSigningMatches) return false
        val remotePeerId = if (localIsRequester) message.recipientPeerId else message.requesterPeerId
        val remoteNoise = if (localIsRequester) message.recipientNoisePublicKey else message.requesterNoisePublicKey
        val remoteSigning = if (localIsRequester) message.recipientSigningPublicKey else message.requesterSigningPublicKey
        // The other side must be known through a signed announce whose keys equal the ones the
        // message names.
        val peer = registry.get(remotePeerId) ?: return false
        return peer.authenticatedAnnounce &&
            peer.staticPublicKey?.contentEquals(remoteNoise) == true &&
            peer.signingPublicKey?.contentEquals(remoteSigning) == true
    }

    private fun sendTrustControl(message: TrustControlMessage, peerId: ByteArray): Boolean {
        // An encoding failure returns false rather than throwing.
        val payload = runCatching { TrustControlCodec.encode(message) }.getOrNull()
            ?: return false
        // Trust control is planned like any other private payload, so a rejected route stops it.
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
     * Replaces the trust request flow with the store's snapshot at nowMs.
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
        // The same checks as sendCircleControlMessage; only a blocked peer is refused up front.
        if (isPeerBlocked(peerId.toHex())) return null
        val envelope = CircleTransportCodec.decode(encodedMessage) ?: return null
        if (encodedMessage.size > 12288) return null
        val deliveryPlan = planPrivateDelivery(
            peerId = peerId,
            kind = PrivateDeliveryKind.CIRCLE_CONTROL,
            frameBytes = encodedMessage.size,
            routeByteCount = encodedMessage.size.toLong()
        ) ?: return null
        // Set only by the onDurablyQueued callback, which fires once a sealed copy is stored.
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
        // Null unless the send succeeded and the callback recorded the id.
        return if (sent) queuedMessageId else null
    }

    /**
     * Asks the coordinator for a route, given both capability sets, the user's transport policy,
     * whether the peer is connected, live link and queue counts, and the acks seen so far. A plan
     * is returned and reported; a rejection is reported with a status line and yields null, which
     * every caller treats as a refused send.
     */
    private fun planPrivateDelivery(
        peerId: ByteArray,
        kind: PrivateDeliveryKind,
        frameBytes: Int,
        routeByteCount: Long,
        fileBytes: Long? = null,
        localPeerReachable: Boolean = false
    ): PrivateDeliveryPlan? {
        val peer = registry.get(peerId)
        // Live links are the ready central addresses plus the peripheral subscribers, both zero
        // while stopped.
        val activeLinkCount = (central?.readyAddresses() ?: emptyList()).size +
            (peripheral?.subscriberAddresses() ?: emptyList()).size
        // The queue depth passed to the planner is the outbox size plus the courier bag size.
        val outcome = privateDeliveryCoordinator.plan(
            kind = kind,
            frameBytes = frameBytes,
            routeByteCount = routeByteCount,
            fileBytes = fileBytes,
            localCapabilities = localCapabilities(),
            remoteCapabilities = peer?.capabilities,
            policy = appPrefs.transportPolicy(),
            recipientConnected = peer?.connected == true,
            liveBleLinkCount = activeLinkCount,
            localPeerReachable = localPeerReachable,
            queueDepth = outbox.size() + courierBag.size(),
            deliveryAcksReceived = metrics.deliveryAcksReceived
        )
        return when (outcome) {
            is PrivateDeliveryOutcome.Planned -> {
                // Each planned route is reported as a RoutePlanned event before the caller sends.
                emitRouteDecision(peerId, outcome.plan.contentClass, outcome.plan.route)
                outcome.plan
            }
            is PrivateDeliveryOutcome.Rejected -> {
                // A rejection still reports its route when it has one, using the content class of
                // the kind.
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

    /**
     * Common send path for every private payload, with three routes. A live session gets an
     * encrypted frame; a peer that cannot or should not handshake gets sealed mail; otherwise a
     * handshake starts with the message queued behind it. Whenever the peer's static key is known,
     * a sealed copy goes to the outbox first, which is what lets a true result stand for eventual
     * delivery until an ack arrives.
     */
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
        // Checked again here because sendTrustControl reaches this method without a block check of
        // its own.
        if (isPeerBlocked(peerId.toHex())) return false
        // Bodies must be 1 to 12,288 bytes.
        if (body.isEmpty() || body.size > 12288) return false
        // A static key hint must be 32 bytes and must derive the very peer id being addressed.
        if (remoteStaticHint != null &&
            (remoteStaticHint.size != 32 ||
                !NoiseCrypto.peerIdFromStatic(remoteStaticHint).contentEquals(peerId))
        ) return false
        // A stable id is copied, so later changes to the caller's array cannot alter it; otherwise
        // 8 random bytes are used.
        val messageId = stableMessageId?.copyOf() ?: NoiseCrypto.secureRandomBytes(8)
        // The envelope is signed and stamped now; the same plaintext is used for the session, the
        // sealed copy and the handshake queue.
        val plain = encodePrivateEnvelope(type, messageId, body)
        val queueClass = plan.queueClass
        val session = sessions.getSession(peerId)
        // Route one, a live session: a hint that disagrees with the session's key refuses the
        // send.
        if (session != null) {
            if (remoteStaticHint != null &&
                !session.remoteStaticPublicKey.contentEquals(remoteStaticHint)
            ) return false
            // A sealed copy is stored before the encrypted send, so the message survives a failed
            // send or a restart; the peer's delivery ack later removes it.
            if (!ensureDurablePrivateCopy(peerId, messageId, plain, session.remoteStaticPublicKey, queueClass)) return false
            val sent = sendEncrypted(peerId, session.encrypt(plain), "dm-enc", queueClass)
            // With redundantSealedCopy, the stored sealed copy is also sent at once on the CONTROL
            // class.
            if (redundantSealedCopy) {
                outbox.forPeer(peerId)
                    .firstOrNull { it.messageId.contentEquals(messageId) }
                    ?.let { sendSealedMail(peerId, it, QueueClass.CONTROL) }
            }
            val via = if (registry.get(peerId)?.connected == true) "direct" else "mesh"
            metrics.privateSent++
            emitPrivateTxIfNeeded(emitChatTx, peerId, messageId, textForLog, plain.size, if (sent) "dm-$via" else "dm-queued")
            // After a failed send the outbox already holds this id, so enqueueSealedOrFail sees a
            // Duplicate and sends the stored sealed copy instead.
            if (!sent) enqueueSealedOrFail(peerId, messageId, plain, "no-links", queueClass)
            onDurablyQueued?.invoke(messageId)
            // True even when nothing reached a link, because the stored copy is retried when the
            // peer is next reachable.
            return true
        }
        val peer = registry.get(peerId)
        val connected = peer?.connected == true
        // Without a session, the registry's key wins over the caller's hint.
        val staticCopy = peer?.staticPublicKey ?: remoteStaticHint
        // Route two: a known key with a peer that is not connected, or a caller that forbids a
        // handshake, goes straight to sealed mail plus the outbox.
        if (staticCopy != null && (!connected || !beginNoiseWhenMissing)) {
            val queued = sendSealedAndOutbox(peerId, messageId, plain, staticCopy, textForLog, emitChatTx, queueClass)
            if (queued) onDurablyQueued?.invoke(messageId)
            return queued
        }
        // Route three, a handshake: when a key is known, a durable copy is stored first, so the
        // message survives if the handshake never completes.
        if (staticCopy != null &&
            !ensureDurablePrivateCopy(peerId, messageId, plain, staticCopy, queueClass)
        ) return false
        // When this returns null, no handshake bytes are sent and the message only waits in the
        // handshake queue.
        val hs = sessions.beginInitiator(peerId)
        // If the handshake queue refuses the plaintext, the sealed path is the fallback; without
        // any key the send fails with an OutboxFailed event.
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
            // onDurablyQueued fires only when a sealed copy was stored, which needs a known key.
            if (staticCopy != null) onDurablyQueued?.invoke(messageId)
            return true
        }
        emitPrivateTxIfNeeded(emitChatTx, peerId, messageId, textForLog, plain.size, "dm queued")
        if (staticCopy != null) onDurablyQueued?.invoke(messageId)
        return true
    }


    private fun emitRouteDecision(
        peerId: ByteArray,
        contentClass: ContentClass,
        decision: RouteDecision,
    ) {
        // Launched, so planning never waits on event collectors.
        scope.launch {
            _events.emit(
                MeshEvent.RoutePlanned(
                    peerHex = peerId.toHex(),
                    contentClass = contentClass,
                    decision = decision,
                )
            )
        }
    }

    private fun emitPrivateTxIfNeeded(
        emit: Boolean,
        peerId: ByteArray,
        messageId: ByteArray,
        text: String,
        bytes: Int,
        hint: String,
    ) {
        // Every non-chat payload, trust and circle control included, is reported as a FILE status
        // line instead of a Tx event.
        if (!emit) {
            emitStatus("FILE encrypted → ${peerId.toHex().take(8)} ($bytes B, $hint)")
            return
        }
        scope.launch {
            _events.emit(MeshEvent.Tx(text, bytes, hint, true, peerId.toHex(), messageId.toHex()))
        }
    }

    /**
     * Seals the message, stores it in the outbox and sends it once, adding courier copies when the
     * planner calls for them. True means a sealed copy is stored, whether or not it reached a
     * link.
     */
    private fun sendSealedAndOutbox(
        peerId: ByteArray,
        msgId: ByteArray,
        plain: ByteArray,
        staticPub: ByteArray,
        textForLog: String,
        emitChatTx: Boolean = true,
        queueClass: QueueClass = QueueClass.TEXT,
    ): Boolean {
        // Sealed to the peer's static key; on the receiving side deliverOpenedSealed opens it with
        // that peer's static private key.
        val sealed = SealedBox.seal(staticPub, plain)
        // A Duplicate reuses the entry already stored under this id; a full per-peer queue emits
        // OutboxFailed and returns false.
        val entry = when (val outcome = outbox.enqueue(msgId, peerId, sealed, queueClass)) {
            is OutboxEnqueueResult.Ok -> {
                metrics.outboxEnqueued++
                outcome.entry
            }
            OutboxEnqueueResult.PeerFull -> {
                scope.launch {
                    _events.emit(MeshEvent.OutboxFailed(peerId.toHex(), msgId.toHex(), "peer outbox full"))
                }
                return false
            }
            OutboxEnqueueResult.Duplicate -> {
                outbox.forPeer(peerId).firstOrNull { it.messageId.contentEquals(msgId) }
                    ?: return false
            }
        }
        // Sending from the stored entry reuses its message id and creation time, so every retry of
        // the entry builds the same packet fields.
        val sentNow = sendSealedMail(peerId, entry, queueClass)
        // The connected flag is read after the send attempt, and the planner combines it with the
        // send result.
        val wasConnectedForCourier = registry.get(peerId)?.connected == true
        metrics.privateSent++
        // The planner decides whether couriers should also carry the sealed copy.
        if (CourierSprayPlanner.shouldSpray(wasConnectedForCourier, sentNow)) {
            sprayCourier(peerId, msgId, sealed, queueClass)
        }
        // The hint only labels the Tx event; every route still waits for a delivery ack.
        val hint = when {
            sentNow && wasConnectedForCourier -> "sealed-direct-awaiting-ack"
            sentNow -> "sealed-mesh-awaiting-ack"
            else -> "sealed-outbox+courier-awaiting-ack"
        }
        emitPrivateTxIfNeeded(emitChatTx, peerId, msgId, textForLog, sealed.size, hint)
        return true
    }

    /**
     * Fallback used when an encrypted send or a handshake fails: it stores a sealed copy in the
     * outbox and tries it once, with courier copies when the planner calls for them. Failures are
     * reported only as events and counters, since there is no result to return.
     */
    private fun enqueueSealedOrFail(
        peerId: ByteArray,
        msgId: ByteArray,
        plain: ByteArray,
        reason: String,
        queueClass: QueueClass = QueueClass.TEXT,
    ) {
        // Without the peer's static key nothing can be sealed, so the message fails with an
        // OutboxFailed event.
        val spub = registry.get(peerId)?.staticPublicKey
        if (spub == null) {
            scope.launch { _events.emit(MeshEvent.OutboxFailed(peerId.toHex(), msgId.toHex(), reason)); }
            metrics.outboxFailed++
            return
        }
        val sealed = SealedBox.seal(spub, plain)
        // The same enqueue outcomes as sendSealedAndOutbox, except that a full queue also counts
        // outboxFailed.
        val entry = when (val outcome = outbox.enqueue(msgId, peerId, sealed, queueClass)) {
            is OutboxEnqueueResult.Ok -> {
                metrics.outboxEnqueued++
                emitStatus("Outbox sealed for ${peerId.toHex().take(8)} ($reason)")
                outcome.entry
            }
            OutboxEnqueueResult.PeerFull -> {
                metrics.outboxFailed++
                scope.launch {
                    _events.emit(MeshEvent.OutboxFailed(peerId.toHex(), msgId.toHex(), "peer outbox full"))
                }
                return
            }
            OutboxEnqueueResult.Duplicate -> {
                outbox.forPeer(peerId).firstOrNull { it.messageId.contentEquals(msgId) }
                    ?: return
            }
        }
        // Here the connected flag is read before the send attempt.
        val wasConnectedForCourier = registry.get(peerId)?.connected == true
        val sentNow = sendSealedMail(peerId, entry, queueClass)
        if (CourierSprayPlanner.shouldSpray(wasConnectedForCourier, sentNow)) {
            // The courier copy carries the stored entry's sealed bytes, the same bytes the outbox
            // will retry.
            sprayCourier(peerId, msgId, entry.sealedPayload, queueClass)
        }
    }

    /** Ensures a durable sealed copy exists in the outbox. Idempotent by msgId. */
    private fun ensureDurablePrivateCopy(
        peerId: ByteArray,
        msgId: ByteArray,
        plain: ByteArray,
        staticPub: ByteArray,
        queueClass: QueueClass,
    ): Boolean {
        // Sealing errors count as outbox failures and are reported as false.
        val sealed = try {
            SealedBox.seal(staticPub, plain)
        } catch (e: Exception) {
            metrics.outboxFailed++
            return false
        }
        return when (val outcome = outbox.enqueue(msgId, peerId, sealed, queueClass)) {
            is OutboxEnqueueResult.Ok -> {
                metrics.outboxEnqueued++
                true
            }
            // A copy already stored under this id counts as success, so a second call with the
            // same id stores nothing new.
            OutboxEnqueueResult.Duplicate -> true
            OutboxEnqueueResult.PeerFull -> {
                metrics.outboxFailed++
                scope.launch {
                    _events.emit(MeshEvent.OutboxFailed(peerId.toHex(), msgId.toHex(), "peer outbox full"))
                }
                false
            }
        }
    }

    /**
     * Hands sealed copies to neighbours that may meet the destination later; the planner picks how
     * many carriers get a copy and each carrier's copy budget.
     */
    private fun sprayCourier(
        destPeerId: ByteArray,
        msgId: ByteArray,
        sealed: ByteArray,
        queueClass: QueueClass,
    ) {
        val destHex = destPeerId.toHex()
        // Carriers must be connected, have a ready BLE address, and be neither the destination nor
        // us.
        val carriers = registry.snapshot()
            .filter {
                it.connected && it.address != null && isBleAddressReady(it.address) &&
                    !it.peerId.contentEquals(destPeerId) && !it.peerId.contentEquals(localPeerId)
            }
            .shuffled(random)
            .let { ready -> CourierSprayPlanner.plan(ready, { it.idHex() }) }
        // With no carrier, the sealed copy stays only in the outbox.
        if (carriers.isEmpty()) {
            emitStatus("Courier spray: no carriers for ${destHex.take(8)}")
            return
        }
        val nowMs = System.currentTimeMillis()
        var linked = 0
        for ((index, assignment) in carriers.withIndex()) {
            // Each carrier gets its own TTL-0 packet with its assigned copy budget. Offsetting the
            // timestamp by the index keeps the copies distinct; for example, three carriers get
            // now, now+1 and now+2.
            val envelopePkt = RenbeRoPacket(
                type = PacketType.COURIER,
                ttl = 0,
                timestampMs = nowMs + index,
                senderId = localPeerId,
                recipientId = destPeerId.copyOf(),
                payload = CourierCodec.encode(
                    CourierEnvelope(
                        messageId = msgId,
                        copiesLeft = assignment.copiesLeft,
                        sealedPayload = sealed,
                    )
                ),
            )
            // Written only to that carrier's exact address and never flooded; the filter above
            // admitted only carriers with an address.
            if (originateToAddresses(
                    packet = envelopePkt,
                    addresses = listOf(assignment.carrier.address!!),
                    hopsHint = "courier-carrier",
                    queueClass = queueClass,
                )
            ) linked++
        }
        // The spray counts once per message, however many carriers took it.
        if (linked > 0) {
            metrics.courierSprayed++
            emitStatus("Courier spray → ${destHex.take(8)} via $linked exact links")
        }
    }

    /**
     * True when the peer's last known address is a ready BLE link.
     */
    fun hasReadyBleRoute(peerId: ByteArray): Boolean =
        registry.get(peerId)?.address?.let { isBleAddressReady(it) } == true

    /**
     * Ready means the address is a ready central connection or a subscribed peripheral client,
     * compared without regard to case.
     */
    private fun isBleAddressReady(address: String): Boolean =
        central?.readyAddresses()?.any { it.equals(address, ignoreCase = true) } == true ||
            peripheral?.subscriberAddresses()?.any { it.equals(address, ignoreCase = true) } == true

    /** One re-spray per copy, excluding ingress; durable reservation prevents
     * duplicate onward carriers before the outbound link write is attempted. */
    private fun resprayCourier(gained: CourierBagEntry, ingressAddress: String?) {
        // An entry with no copies left is still carried to the destination but never passed on.
        if (gained.copiesLeft <= 0) return
        // At most one onward carrier, chosen at random among ready links other than the ingress
        // link, the destination and us.
        val carrier = registry.snapshot()
            .filter {
                it.connected && it.address != null && isBleAddressReady(it.address) &&
                    !it.address.equals(ingressAddress, ignoreCase = true) &&
                    !it.peerId.contentEquals(gained.destPeerId) &&
                    !it.peerId.contentEquals(localPeerId)
            }
            .shuffled(random)
            .firstOrNull() ?: return
        // The copy is reserved before the write; a null reservation means no copy can be handed
        // on.
        val reserved = courierBag.reserveRespray(gained.messageId) ?: return
        val pkt = RenbeRoPacket(
            type = PacketType.COURIER,
            ttl = 0,
            timestampMs = System.currentTimeMillis(),
            senderId = localPeerId,
            recipientId = gained.destPeerId.copyOf(),
            payload = CourierCodec.encode(
                CourierEnvelope(reserved.messageId, reserved.copiesLeft, reserved.sealedPayload)
            ),
        )
        val carrierAddress = carrier.address!!
        // After a write that reached a link the reservation is committed; if the commit fails, the
        // copy stays reserved until recovery at restart.
        if (originateToAddresses(pkt, listOf(carrierAddress), "courier-respray", QueueClass.MEDIA_PREVIEW)) {
            if (courierBag.commitRespray(gained.messageId)) {
                metrics.courierSprayed++
                emitStatus("Courier re-spray → ${gained.destHex().take(8)} via 1 link")
            } else {
                emitStatus("Courier re-spray accepted; copy commit deferred to restart recovery")
            }
        } else {
            // After a failed write the reservation is rolled back, so the copy can be offered
            // again.
            if (!courierBag.rollbackRespray(gained.messageId)) {
                emitStatus("Courier re-spray deferred; reservation recovery required")
            }
        }
    }

    // ------------------------------------------------------------------
    // Sealed-sender mailbox: sealed envelopes flooded toward a peer.

    private fun sendSealedMail(
        peerId: ByteArray,
        sealedPayload: ByteArray,
        queueClass: QueueClass = QueueClass.TEXT,
        stableMessageId: ByteArray? = null,
        stableCreatedAtMs: Long? = null,
    ): Boolean = originate(
        RenbeRoPacket(
            type = PacketType.SEALED_MAIL,
            ttl = originTtl(PacketType.SEALED_MAIL),
            timestampMs = stableCreatedAtMs ?: System.currentTimeMillis(),
            senderId = localPeerId,
            recipientId = peerId.copyOf(),
            payload = sealedPayload,
        ),
        hopsHint = "sealed-mail",
        queueClass = queueClass,
        stableFragmentId = stableMessageId,
    )

    /**
     * Sends a stored outbox entry with its own id as the fragment id and its creation time as the
     * timestamp; the queue class defaults to the entry's class.
     */
    private fun sendSealedMail(
        peerId: ByteArray,
        entry: OutboxEntry,
        queueClass: QueueClass = entry.queueClass,
    ): Boolean = sendSealedMail(
        peerId = peerId,
        sealedPayload = entry.sealedPayload,
        queueClass = queueClass,
        stableMessageId = entry.messageId,
        stableCreatedAtMs = entry.createdMs,
    )

    /**
     * Noise ciphertext addressed to one peer; returns whether any fragment reached a link.
     */
    private fun sendEncrypted(
        peerId: ByteArray,
        ciphertext: ByteArray,
        hint: String,
        queueClass: QueueClass = QueueClass.TEXT,
    ): Boolean = originate(
        RenbeRoPacket(
            type = PacketType.NOISE_ENCRYPTED,
            ttl = originTtl(PacketType.NOISE_ENCRYPTED),
            timestampMs = System.currentTimeMillis(),
            senderId = localPeerId,
            recipientId = peerId.copyOf(),
            payload = ciphertext,
        ),
        hint, queueClass,
    )

    /**
     * Handshake bytes always travel on the CONTROL class, and the send result is not checked.
     */
    private fun sendHandshakePacket(peerId: ByteArray, bytes: ByteArray) {
        originate(
            RenbeRoPacket(
                type = PacketType.NOISE_HANDSHAKE,
                ttl = originTtl(PacketType.NOISE_HANDSHAKE),
                timestampMs = System.currentTimeMillis(),
                senderId = localPeerId,
                recipientId = peerId.copyOf(),
                payload = bytes,
            ),
            hopsHint = "noise-hs ${bytes.size}B",
            queueClass = QueueClass.CONTROL,
        )
    }

    /**
     * Splits [packet] into fragments and floods each one; returns whether any
     * fragment reached at least one link.
     */
    private fun originate(
        packet: RenbeRoPacket,
        hopsHint: String,
        queueClass: QueueClass = queueClassForPacket(packet.type),
        stableFragmentId: ByteArray? = null,
    ): Boolean {
        // Pre-encode + register each fragment in the seen set so the flood
        // doesn't loop its own packets back.
        val fragments = stableFragmentId?.let { FragmentCodec.split(packet, it) }
            ?: FragmentCodec.split(packet)
        // Example: a packet split into three fragments counts as sent if even one fragment reached
        // one link.
        var hadSendSuccess = false
        var totalBytes = 0
        for (fragment in fragments) {
            ingress.remember(fragment)
            val encoded = BinaryProtocol.encode(fragment)
            // Counts the encoded bytes across all fragments for the report.
            totalBytes += encoded.size
            if (floodEncoded(encoded, excludeAddress = null, queueClass = queueClass) > 0) {
                hadSendSuccess = true
            }
        }
        // Encrypted, sealed, courier, handshake and sync payloads are summarised by size; other
        // types show their payload as UTF-8, cut to 40 characters when fragmented.
        val preview = when (packet.type) {
            PacketType.SEALED_MAIL -> "[sealed ${packet.payload.size}B]"
            PacketType.COURIER -> "[courier ${packet.payload.size}B]"
            PacketType.NOISE_ENCRYPTED -> "[private ${packet.payload.size}B ct]"
            PacketType.NOISE_HANDSHAKE -> "[handshake ${packet.payload.size}B]"
            PacketType.REQUEST_SYNC -> "[sync-req]"
            else -> if (fragments.size > 1)
                "${String(packet.payload, Charsets.UTF_8).take(40)}… [${fragments.size} frags]"
            else String(packet.payload, Charsets.UTF_8)
        }
        // The report is emitted asynchronously, and the result is returned without waiting for it.
        scope.launch {
            val tag = packet.type.name.lowercase()
            reportOutgoing(packet, "[$tag] $preview", totalBytes, hopsHint, hadSendSuccess)
        }
        return hadSendSuccess
    }

    /**
     * Sends a packet to a fixed list of addresses, as courier hand-offs and discovery answers
     * need, and reports a status line instead of a Tx event.
     */
    private fun originateToAddresses(
        packet: RenbeRoPacket,
        addresses: Collection<String>,
        hopsHint: String,
        queueClass: QueueClass,
    ): Boolean {
        // Targeted sends skip fanout: each fragment goes to exactly the given addresses, through
        // both central writes and peripheral notifies.
        val fragments = FragmentCodec.split(packet)
        var total = 0
        var any = false
        for (f in fragments) {
            ingress.remember(f)
            val wire = BinaryProtocol.encode(f)
            total += wire.size
            val centralCount = central?.writeToAddresses(addresses, wire, queueClass) ?: 0
            val peripheralCount = peripheral?.notifyAddresses(addresses, wire, queueClass) ?: 0
            // Any fragment written to any address makes the call succeed.
            if (centralCount + peripheralCount > 0) any = true
        }
        val tag = packet.type.name.lowercase()
        emitStatus("TX [$tag ${packet.payload.size}B] ($total B) $hopsHint links=$any")
        return any
    }

    // ------------------------------------------------------------------
    // Announce / presence

    private fun broadcastAnnounce() {
        // A delegated device includes its issued credential so receivers can check it; a root
        // device sends none.
        val issuedCredential = deviceTrust.localPresentedCredential()
        val handoff = issuedCredential?.let {
            DelegatedDeviceCredentialHandoff(
                certificate = it.certificate,
                rootSigningPublicKey = it.rootSigningPublicKey,
            )
        }
        // The payload carries the nickname, both public keys, the optional credential, the
        // capabilities and the device name.
        val payload = AnnouncePayload(
            identity.nickname(),
            identity.staticPublicKey(),
            identity.signingPublicKey(),
            handoff,
            localCapabilities(),
            identity.deviceName(),
        ).encode()
        val pkt = RenbeRoPacket(
            type = PacketType.ANNOUNCE,
            ttl = originTtl(PacketType.ANNOUNCE),
            timestampMs = System.currentTimeMillis(),
            senderId = localPeerId,
            payload = payload,
        )
        val signed = PacketSigner.sign(pkt, identity.signingPrivateKey())
        // Remembered before flooding, so echoes of our own announce are dropped at ingress.
        ingress.remember(signed)
        // Flooded as one frame to every selected link, without fragmentation; the result is not
        // checked.
        floodEncoded(BinaryProtocol.encode(signed), excludeAddress = null, queueClass = QueueClass.CONTROL)
    }

    // ------------------------------------------------------------------
    // Incoming-packet entry point.

    private fun onRawPacket(address: String, peerId: ByteArray?, raw: ByteArray) {
        // Rate limiting is per lowercased source address and happens before any decoding; dropped
        // frames are only counted.
        if (!ingressLimiter.tryAcquire(address.lowercase())) {
            metrics.ingressDropped++
            return
        }
        // Ingress rejects our own packets, and duplicates by fingerprint, before it classifies a
        // frame.
        when (val r = ingress.handle(raw)) {
            is IngressResult.Invalid -> {
                emitStatus("Drop invalid packet from $address (${raw.size}B)")
                return
            }
            is IngressResult.Duplicate, IngressResult.FromSelf -> return
            is IngressResult.Fragment -> {
                // Relay fragments before reassembly.
                maybeRelay(r.packet, address)
                // The reassembled packet passes the seen set once more, so a complete packet that
                // also arrived unfragmented is handled only once.
                when (val ra = reassembler.offer(r.packet)) {
                    is ReassemblyResult.Complete -> {
                        // seenSet check after reassembly (catches full dup).
                        val fp = SeenSet.fingerprint(ra.packet)
                        if (!ingress.seenSet().checkAndRemember(fp)) return
                        dispatchAssembled(ra.packet, address, peerId)
                    }
                    ReassemblyResult.Incomplete -> emitStatus("Fragment from $address")
                    ReassemblyResult.Invalid -> emitStatus("Bad fragment from $address")
                }
            }

            is IngressResult.Announce -> {
                // An announce from a sender seen within the last 4,000 ms is relayed but not
                // processed again.
                if (!announceGate.allow(r.packet.senderId.toHex())) {
                    maybeRelay(r.packet, address)
                    return
                }
                dispatchDeliverable(r.packet, address, peerId)
                maybeRelay(r.packet, address)
            }

            is IngressResult.Message -> {
                // A message payload over 4,096 bytes is relayed but never delivered here.
                if (r.packet.payload.size > 4096) {
                    maybeRelay(r.packet, address); return
                }
                dispatchDeliverable(r.packet, address, peerId)
                maybeRelay(r.packet, address)
            }

            is IngressResult.NoiseHandshake -> { maybeRelay(r.packet, address); handleNoiseHandshake(r.packet) }
            is IngressResult.NoiseEncrypted -> { maybeRelay(r.packet, address); handleNoiseEncrypted(r.packet) }
            is IngressResult.RequestSync -> { maybeRelay(r.packet, address); handleRequestSync(r.packet) }
            is IngressResult.SealedMail -> { maybeRelay(r.packet, address); handleSealedMail(r.packet) }
            is IngressResult.Courier -> { maybeRelay(r.packet, address); handleCourier(r.packet, address) }
            is IngressResult.DeviceRevocation -> {
                // The revocation is applied before it is relayed onward.
                handleDeviceRevocation(r.packet)
                maybeRelay(r.packet, address)
            }
            is IngressResult.CircleDiscovery -> {
                // Circle discovery stays on the link it arrived on: it is never relayed, and the
                // link peer is marked connected.
                if (peerId != null) registry.setConnected(peerId, true, address)
                handleCircleDiscovery(r.packet, address, peerId)
            }

            is IngressResult.Other -> {
                // Any other control frame still forwards as opaque control.
                if (peerId != null) registry.setConnected(peerId, true, address)
                publishPeers()
                maybeRelay(r.packet, address)
            }
        }
    }

    /**
     * Handles a packet rebuilt from fragments the way onRawPacket handles a single frame of each
     * type; all other types are delivered and then relayed.
     */
    private fun dispatchAssembled(packet: RenbeRoPacket, address: String, peerIdHint: ByteArray?) { when (packet.type) {
                PacketType.NOISE_HANDSHAKE -> { maybeRelay(packet, address); handleNoiseHandshake(packet) }
                PacketType.NOISE_ENCRYPTED -> { maybeRelay(packet, address); handleNoiseEncrypted(packet) }
                // shared path: sealed mail + store-and-forward courier
                PacketType.SEALED_MAIL     -> { maybeRelay(packet, address); handleSealedMail(packet) }
                PacketType.COURIER         -> { maybeRelay(packet, address); handleCourier(packet, address) }
                PacketType.REQUEST_SYNC    -> { maybeRelay(packet, address); handleRequestSync(packet) }
                PacketType.DEVICE_REVOCATION -> { handleDeviceRevocation(packet); maybeRelay(packet, address) }
                // a neighbor advertised the circle markers it currently knows.
                PacketType.CIRCLE_DISCOVERY -> handleCircleDiscovery(packet, address, peerIdHint)
                else -> {
                    dispatchDeliverable(packet, address, peerIdHint)
                    maybeRelay(packet, address)
                }
            }
    }

    // a Noise handshake for us: feed it to the session manager, then on completion
    // bind the static to the peer and flush whatever was queued for it.
    private fun handleNoiseHandshake(packet: RenbeRoPacket) {
        // Only handshakes addressed to us are processed; the caller has already relayed the
        // packet.
        if (!RelayPolicy.decide(packet, localPeerId).deliverLocal) return
        val fromHex = packet.senderId
        // The session manager returns outbound actions: bytes to send, a finished session, or a
        // failure.
        val outbound = sessions.onHandshakeMessage(fromHex, packet.payload)
        for (o in outbound) when (o) {
            is HandshakeOutbound.Send -> sendHandshakePacket(o.peerId, o.handshakeBytes)
            is HandshakeOutbound.Established -> {
                // A delegated peer whose stored credential no longer authorizes its Noise key
                // loses the new session at once.
                if (!authorizeDelegatedSession(fromHex, o.session.remoteStaticPublicKey)) {
                    sessions.invalidate(fromHex)
                    registry.setCryptoIdentity(fromHex, o.session.remoteFingerprint, hasSession = false)
                    emitStatus("Noise session rejected: delegated device certificate invalid/revoked")
                    continue
                }
                // Verified means the session's fingerprint and static key match a pinned contact.
                val verified = trustedContacts.isVerifiedIdentity(
                    fromHex,
                    o.session.remoteFingerprint,
                    o.session.remoteStaticPublicKey
                )
                if (verified) sessions.markVerified(o.session.remoteFingerprint)
                registry.setCryptoIdentity(
                    fromHex,
                    o.session.remoteFingerprint,
                    verified,
                    hasSession = true
                )
                trustedContacts.get(fromHex)?.alias?.let { registry.setAlias(fromHex, it) }
                registry.setStaticPublicKey(fromHex, o.session.remoteStaticPublicKey)
                publishPeers()
                scope.launch {
                    _events.emit(MeshEvent.SessionReady(fromHex.toHex(), o.session.remoteFingerprint, verified))
                }
                // flush anything we queued while the handshake was inflight
                for (plain in o.queued) {
                    val env = PrivateEnvelopeCodec.decode(plain) ?: continue
                    // Each queued message gets a sealed outbox copy before its encrypted send. A
                    // message whose copy cannot be stored is skipped, and one that cannot be sent
                    // is handed to the sealed path.
                    if (!ensureDurablePrivateCopy(
                            fromHex,
                            env.messageId,
                            plain,
                            o.session.remoteStaticPublicKey,
                            privateQueueClass(env.type, env.body)
                        )
                    ) continue
                    if (!sendEncrypted(fromHex, o.session.encrypt(plain), "dm-flush", privateQueueClass(env.type, env.body))) {
                        enqueueSealedOrFail(fromHex, env.messageId, plain, "noise flush had no link", privateQueueClass(env.type, env.body))
                    }
                    metrics.privateSent += 1
                }
                // Only after the queued messages are handled are the outbox retried and the
                // courier bag offered to this peer.
                flushOutboxFor(fromHex)
                flushCourierBagFor(fromHex)
                emitStatus("Noise session ready ${fromHex.toHex().take(8)} fp=${o.session.shortFp()}")
            }
            is HandshakeOutbound.Failed -> handleNoiseFailure(o)
        }
    }

    /**
     * Reached from handleNoiseHandshake and from the announce loop's expirePending sweep.
     */
    private fun handleNoiseFailure(failure: HandshakeOutbound.Failed) {
        val peer = failure.peerId
        emitStatus("Noise handshake fail ${peer.toHex().take(8)}: ${failure.reason}")
        // don't drop queued messages; push them onto the sealed path so
        // delivery still has a chance.
        for (plain in failure.queued) {
            // Plaintexts that do not decode as private envelopes are dropped here.
            val env = PrivateEnvelopeCodec.decode(plain) ?: continue
            enqueueSealedOrFail(
                peer,
                env.messageId,
                plain,
                "noise ${failure.reason}",
                privateQueueClass(env.type, env.body)
            )
        }
        if (failure.queued.isNotEmpty()) {
            emitStatus("Noise queued fallback → sealed ${failure.queued.size} for ${peer.toHex().take(8)}")
        }
    }

    private fun handleNoiseEncrypted(packet: RenbeRoPacket) {
        // Only frames addressed to us are decrypted.
        if (!RelayPolicy.decide(packet, localPeerId).deliverLocal) return
        val from = packet.senderId
        val session = sessions.getSession(from)
        // Without a session a fresh handshake is started, so the next frame can be read; this
        // frame is lost.
        if (session == null) {
            emitStatus("No session for encrypted frame from ${from.toHex().take(8)}")
            // re-arm: re-handshake from our side so the next round works
            sessions.beginInitiator(from)?.let { sendHandshakePacket(it.peerId, it.handshakeBytes) }
            return
        }
        // A decrypt failure invalidates the session, keeping the fingerprint, so the next exchange
        // needs a new handshake.
        val plainBytes = try { session.decrypt(packet.payload) } catch (e: Exception) {
            emitStatus("Decrypt fail ${from.toHex().take(8)}: ${e.message}")
            sessions.invalidate(from)
            registry.setCryptoIdentity(from, session.remoteFingerprint, hasSession = false)
            publishPeers()
            return
        }
        // The envelope must come from this session's peer and Noise key; legacy unsigned payloads
        // are accepted only when the preference allows them.
        val inner = decodePrivateMessage(
            plainBytes,
            expectedPeerId = from,
            expectedNoiseStatic = session.remoteStaticPublicKey,
            allowLegacyNoise = appPrefs.legacyPrivateCompatibility()
        )
        if (inner == null) {
            emitStatus("Bad/auth-failed private envelope from ${from.toHex().take(8)}")
            return
        }
        val verified = trustedContacts.isVerifiedIdentity(
            from,
            session.remoteFingerprint,
            session.remoteStaticPublicKey
        )
        registry.setCryptoIdentity(from, session.remoteFingerprint, verified, hasSession = true)
        publishPeers()
        // The TTL is passed on only to label received chats.
        handleDecodedPrivate(inner, packet.ttl)
    }

    // deliver a packet addressed to us according to its type
    private fun dispatchDeliverable(packet: RenbeRoPacket, address: String, peerIdHint: ByteArray?) {
        // Packets not addressed to us only refresh the link peer's connected flag.
        if (!RelayPolicy.decide(packet, localPeerId).deliverLocal) {
            // not for us — but still tag the peer connected
            if (peerIdHint != null) registry.setConnected(peerIdHint, true, address)
            publishPeers(); return
        }
        when (packet.type) {
            PacketType.CIRCLE_DISCOVERY -> handleCircleDiscovery(packet, address, peerIdHint)
            // An announce always updates reachability and may set a fallback nickname; everything
            // else below requires the signature checks to pass.
            PacketType.ANNOUNCE -> {
                // The announce is decoded even when it is unsigned, but then only its nickname may
                // be used.
                val ann = AnnouncePayload.decode(packet.payload, packet.senderId.toHex())
                val existing = registry.get(packet.senderId)
                // Direct means the frame came straight from the sender; the 3 passed here equals
                // ANNOUNCE_TTL.
                val directAnnounce =
                    CourierSprayPlanner.isDirectAnnounceIngress(packet.senderId, peerIdHint, packet.ttl, 3)
                if (directAnnounce) registry.setConnected(packet.senderId, true, address)
                // The signature, key binding, delegation and pinned-identity checks all live in
                // acceptSignedAnnounce.
                val accepted = acceptSignedAnnounce(packet, ann)

                // Unauthenticated nickname metadata may only create a fallback name.
                // It may never overwrite the name from an authenticated announce.
                if (accepted || existing?.authenticatedAnnounce != true) {
                    registry.setNickname(packet.senderId, ann.nickname)
                }
                if (accepted) {
                    ann.deviceName?.let { registry.setDeviceName(packet.senderId, it) }

                    // Topology state is inferred only from authenticated direct
                    // ingress. Relayed links are never promoted to the local adjacency set.
                    if (directAnnounce) {
                        // Link addresses are stored uppercase and bound to peer:<hex>; a new or
                        // changed binding counts as a topology change and wakes the announce loop.
                        val link = normalizeLinkAddress(address)
                        val logicalPeer = "peer:${packet.senderId.toHex()}"
                        if (authenticatedLinkPeers.put(link, logicalPeer) != logicalPeer) noteTopologyChanged()
                    }

                    // A signed ANNOUNCE either carries a delegation or
                    // demotes the peer to root-only.
                    val delegation = ann.delegatedCredential
                    // A signed announce without a credential removes any delegation, so the peer
                    // is treated as a root device from then on.
                    if (delegation == null) {
                        delegatedPeers.remove(packet.senderId.toHex())
                    } else {
                        delegatedPeers[packet.senderId.toHex()] = IssuedDeviceCredential(
                            delegation.certificate,
                            delegation.rootSigningPublicKey.copyOf()
                        )
                    }
                    registry.setAuthenticatedAnnounce(packet.senderId, true)

                    // Only an authenticated announce can bind the peer to a person root id.
                    val rootId = ann.authenticatedPersonRootIdentityId()
                    if (rootId != null) {
                        registry.setPersonRootIdentityId(packet.senderId, rootId)

                        // If another device of the same person root already has a local
                        // alias, reuse it for this device.
                        val personRootHex = "root:${rootId.toHex()}"
                        // Another device of the same person that has a non-blank alias lends it to
                        // this device, if the contact store accepts the alias.
                        val alias = registry.peersForPerson(personRootHex)
                            .asSequence()
                            .filterNot { it.peerId.contentEquals(packet.senderId) }
                            .mapNotNull { peer -> peer.alias?.trim()?.takeIf { it.isNotEmpty() } }
                            .firstOrNull()
                        if (alias != null &&
                            trustedContacts.setAlias(packet.senderId, alias)) {
                            registry.setAlias(packet.senderId, alias)
                        }
                    }
                    ann.capabilities?.let { registry.setCapabilities(packet.senderId, it) }
                    ann.staticPublicKey?.let { registry.setStaticPublicKey(packet.senderId, it) }
                    ann.signingPublicKey?.let { registry.setSigningPublicKey(packet.senderId, it) }
                    // Pins are checked against both keys; a match also marks the fingerprint
                    // verified in the session manager.
                    ann.fingerprint()?.let { fingerprint ->
                        val verified = trustedContacts.isVerifiedIdentity(
                            packet.senderId,
                            fingerprint,
                            ann.staticPublicKey,
                            ann.signingPublicKey
                        )
                        if (verified) sessions.markVerified(fingerprint)
                        registry.setCryptoIdentity(packet.senderId, fingerprint, verified)
                    }
                    trustedContacts.get(packet.senderId)?.alias?.let {
                        registry.setAlias(packet.senderId, it)
                    }
                    // After acceptance, deferred public messages from this sender are checked
                    // again, then the outbox and courier bag are flushed and a sync is requested.
                    flushPendingPublicFor(packet.senderId)
                    flushOutboxFor(packet.senderId)
                    flushCourierBagFor(packet.senderId)
                    requestSyncFrom(packet.senderId)
                }
                publishPeers()
                // RxAnnounce carries the fingerprint only for an accepted announce.
                scope.launch {
                    _events.emit(
                        MeshEvent.RxAnnounce(
                            packet.senderId.toHex(),
                            ann.nickname,
                            packet.ttl,
                            if (accepted) ann.fingerprint() else null
                        )
                    )
                }
            }
            // Deferred messages wait for the sender's signed announce; when the buffer is full
            // they are counted as rejected and dropped.
            PacketType.MESSAGE -> when (authenticatePublicMessage(packet)) {
                PublicMessageAuth.Accepted -> deliverPublicMessage(
                    packet,
                    address,
                    CourierSprayPlanner.isDirectIngress(packet.senderId, peerIdHint)
                )
                PublicMessageAuth.Deferred -> if (pendingPublic.offer(packet, address)) {
                    metrics.messageSigDeferred += 1
                    emitStatus("MESSAGE waiting for signed ANNOUNCE ← ${packet.senderId.toHex().take(8)}")
                } else {
                    // the bounded deferral buffer is full
                    metrics.messageSigRejected += 1
                    emitStatus("MESSAGE deferred buffer full ← ${packet.senderId.toHex().take(8)}")
                }
                PublicMessageAuth.Rejected -> {}
            }
            else -> {}
        }
    }

    /**
     * Handles both halves of circle discovery over direct, authenticated links: queries from
     * neighbours get offers, and offers answering our own query are checked and stored.
     */
    private fun handleCircleDiscovery(packet: RenbeRoPacket, srcAddress: String, srcPeerId: ByteArray?) {
        val linkId = normalizeLinkAddress(srcAddress)
        // Only a sender bound by a signed direct announce to the link this frame used may take
        // part in discovery.
        if (!CourierSprayPlanner.isAuthenticatedDirectIngress(
                senderId = packet.senderId,
                linkPeerHint = srcPeerId,
                authenticatedLinkPeerKey = authenticatedLinkPeers[linkId]
            )
        ) return
        // Discovery frames must be single-hop and signed, and must verify against a known key; a
        // sender with no known key is refused, not deferred.
        if (packet.ttl != 0 || packet.signature == null) return
        if (authenticateSignedPacket(packet) != PublicMessageAuth.Accepted) return
        val now = System.currentTimeMillis()
        val query = CircleDiscoveryQueryCodec.decode(packet.payload)
        // A frame that decodes as a query is answered; anything else is tried as an offer.
        if (query != null) {
            // Only broadcast queries are answered, directly over the link they arrived on.
            if (packet.recipientId != null) return
            // Expired or future-dated queries, and a second query from the same sender within
            // 3,000 ms, get no answer.
            if (
                now > query.expiresAtMs ||
                query.issuedAtMs > now ||
                !circleDiscoveryQueryGate.allow(packet.senderId.toHex())
            ) return
            // Up to four offers from the provider go back as signed TTL-0 packets addressed to the
            // querier, only over the link the query used.
            circleDiscoveryOfferProvider?.invoke(query.copyScanNonce(), now)
                .orEmpty()
                .take(4)
                .forEach { offer ->
                    originateToAddresses(
                        signedPublicPacket(
                            payload = CircleDiscoveryOfferCodec.encode(offer),
                            type = PacketType.CIRCLE_DISCOVERY,
                            recipientId = packet.senderId,
                            ttl = 0
                        ),
                        listOf(srcAddress),
                        "circle-discovery-offer",
                        QueueClass.CONTROL
                    )
                }
            return
        }
        val offer = CircleDiscoveryOfferCodec.decode(packet.payload) ?: return
        // The nonce and expiry are copied under the lock; a null nonce means no discovery is
        // running, and the offer is ignored.
        val (scanNonce, expiresAt) = synchronized(this) {
            val nonce = circleDiscoveryNonce ?: return
            nonce.copyOf() to circleDiscoveryExpiresAtMs
        }
        val destination = packet.recipientId ?: return
        // The offer must be addressed to us, echo our nonce, arrive before our window ends, and be
        // advertised within 120,000 ms either side of now.
        if (
            !destination.contentEquals(localPeerId) ||
            !offer.copyScanNonce().contentEquals(scanNonce) ||
            now >= expiresAt ||
            abs(now - offer.advertisedAtMs) > 120_000L
        ) return
        val bundle = CircleEnrollmentQrCodec.decode(offer.enrollmentBundle) ?: return
        val entry = PairingQrTextCodec.decode(bundle.pairingCode) ?: return
        // The bundled pairing code must carry the sender's own Noise and signing keys, and its
        // serial must equal the invite's inviter serial. The inviter's root id must be the SHA-256
        // of that signing key, the invite signature must verify under that key, and the invite
        // must be inside its validity window.
        if (
            !NoiseCrypto.peerIdFromStatic(entry.deviceNoisePublicKey).contentEquals(packet.senderId) ||
            registry.get(packet.senderId)?.signingPublicKey?.contentEquals(entry.deviceSigningPublicKey) != true ||
            entry.deviceSerial != bundle.invite.inviterDeviceSerial ||
            !NoiseCrypto.sha256(entry.deviceSigningPublicKey).contentEquals(bundle.invite.inviterRootIdentityId.copyBytes()) ||
            !Ed25519Keys.verify(
                entry.deviceSigningPublicKey,
                CircleInviteCodec.encodeForSigning(bundle.invite),
                bundle.invite.copySignature()
            ) ||
            now > bundle.invite.expiresAtMs ||
            bundle.invite.issuedAtMs > now
        ) return
        // The invite id is the hex SHA-256 of the encoded invite, so the same invite from any
        // neighbour lands under one key.
        val inviteId = NoiseCrypto.sha256(CircleInviteCodec.encode(bundle.invite)).toHex()
        synchronized(this) {
            // Example: with 32 invites stored, a new id is dropped, while a known id is replaced
            // with a fresh receipt time.
            if (!discoveredCircleInvites.containsKey(inviteId) && discoveredCircleInvites.size >= 32) {
                return
            }
            discoveredCircleInvites[inviteId] = DiscoveredCircleInvite(
                inviteId,
                packet.senderId.toHex(),
                offer,
                now
            )
        }
    }

    /**
     * An unsigned packet gives Rejected and an unknown sender key gives Deferred; otherwise the
     * signature decides.
     */
    private fun authenticateSignedPacket(packet: RenbeRoPacket): PublicMessageAuth {
        if (packet.signature == null) return PublicMessageAuth.Rejected
        val stored = registry.get(packet.senderId)?.signingPublicKey
        return if (stored == null) PublicMessageAuth.Deferred
        else if (PacketSigner.verify(packet, stored)) PublicMessageAuth.Accepted
        else PublicMessageAuth.Rejected
    }

    private fun pruneDiscoveredCircleInvites(nowMs: Long) {
        // Example: an invite received and advertised at 0 is dropped at 15,001 ms, and one
        // advertised at 0 but received at 20,000 is dropped at 30,000.
        discoveredCircleInvites.entries.removeAll {
            nowMs - it.value.receivedAtMs > 15_000L || nowMs >= it.value.offer.advertisedAtMs + 30_000L
        }
    }

    /**
     * Decides whether an announce counts as authenticated; each refusal is counted, and most also
     * give a status line.
     */
    private fun acceptSignedAnnounce(packet: RenbeRoPacket, ann: AnnouncePayload): Boolean {
        // Unsigned announces are counted and refused without a status line.
        if (packet.signature == null) {
            metrics.announceUnsigned++
            return false
        }
        val pk = ann.signingPublicKey
        if (pk == null) {
            metrics.announceSigRejected++
            emitStatus("ANNOUNCE signed but missing ed25519 pub")
            return false
        }
        // The announce is verified with the signing key it carries itself; the checks below bind
        // that key to the sender.
        if (!PacketSigner.verify(packet, pk)) {
            metrics.announceSigRejected++
            emitStatus("ANNOUNCE bad signature ← ${packet.senderId.toHex().take(8)}")
            return false
        }
        val noiseStatic = ann.staticPublicKey
        if (noiseStatic == null || noiseStatic.size != 32) {
            metrics.announceSigRejected++
            emitStatus("ANNOUNCE signed but missing Noise static")
            return false
        }
        // The sender id must be the truncated SHA-256 of the announced Noise key, so one key
        // cannot speak for another id.
        if (!NoiseCrypto.peerIdFromStatic(noiseStatic).contentEquals(packet.senderId)) {
            metrics.announceSigRejected++
            emitStatus("ANNOUNCE peerId≠SHA256(static)[0:8]")
            return false
        }
        ann.delegatedCredential?.let { credential ->
            val certificate = credential.certificate
            // A credential is refused if the trust service holds a remote revocation for its root
            // and serial, and such a refusal is recorded for the field facts.
            val remotelyRevoked = deviceTrust.remoteRevocationSnapshot().any {
                it.rootIdentityId.contentEquals(certificate.rootIdentityId) &&
                    it.deviceSerial == certificate.serial
            }
            if (remotelyRevoked) {
                fieldRevokedCredentialRejected += pairingRevocationSubjectKey(
                    certificate.rootIdentityId,
                    certificate.serial
                )
            }
            // The certificate must name exactly the announced Noise and signing keys, and the
            // trust service must find it valid.
            val authorized = certificate.deviceNoisePublicKey.contentEquals(noiseStatic) &&
                certificate.deviceSigningPublicKey.contentEquals(pk) &&
                !remotelyRevoked &&
                deviceTrust.validatePresentedCredential(
                    IssuedDeviceCredential(certificate, credential.rootSigningPublicKey)
                ) == DeviceAuthorization.ALLOWED
            if (!authorized) {
                metrics.announceSigRejected++
                emitStatus("ANNOUNCE delegated certificate invalid/revoked")
                return false
            }
        }
        val contact = trustedContacts.get(packet.senderId)
        // A peer pinned as verified must keep its pinned keys; a changed identity is refused even
        // with a good signature.
        if (
            contact?.verified == true &&
            !trustedContacts.isVerifiedIdentity(
                peerId = packet.senderId,
                fingerprint = NoiseCrypto.fingerprint(noiseStatic),
                noiseStatic = noiseStatic,
                signingPublic = pk
            )
        ) {
            metrics.announceSigRejected++
            emitStatus("ANNOUNCE identity changed for verified peer ${packet.senderId.toHex().take(8)}")
            return false
        }
        metrics.announceSigOk++
        return true
    }

    private fun authorizeDelegatedSession(peerId: ByteArray, remoteNoiseStatic: ByteArray): Boolean {
        // A peer with no stored delegation is a root device and passes.
        val stored = delegatedPeers[peerId.toHex()] ?: return true
        val remotelyRevoked = deviceTrust.remoteRevocationSnapshot().any {
            it.rootIdentityId.contentEquals(stored.certificate.rootIdentityId) &&
                it.deviceSerial == stored.certificate.serial
        }
        if (remotelyRevoked) {
            fieldRevokedCredentialRejected += pairingRevocationSubjectKey(
                stored.certificate.rootIdentityId,
                stored.certificate.serial
            )
        }
        // The session's Noise key must be the certificate's, and the credential must still
        // validate and be unrevoked.
        return stored.certificate.deviceNoisePublicKey.contentEquals(remoteNoiseStatic) &&
            !remotelyRevoked &&
            deviceTrust.validatePresentedCredential(stored) == DeviceAuthorization.ALLOWED
    }

    private fun authorizeDelegatedOperation(peerId: ByteArray, type: PrivateMsgType): Boolean {
        // Root devices pass; a revoked credential is refused before its permissions are looked at.
        val stored = delegatedPeers[peerId.toHex()] ?: return true
        if (deviceTrust.isRemotelyRevoked(stored.certificate.rootIdentityId, stored.certificate.serial)) {
            fieldRevokedCredentialRejected += pairingRevocationSubjectKey(
                stored.certificate.rootIdentityId,
                stored.certificate.serial
            )
            return false
        }
        // The permission required depends on the private message type.
        val required = requiredDelegatedPermission(type)
        return deviceTrust.authorizePresentedCredential(stored, required) == DeviceAuthorization.ALLOWED
    }

    private fun broadcastDeviceRevocations() {
        // Each loop turn floods every local revocation statement again, signed by this device.
        deviceTrust.localRevocationStatements().forEach { statement ->
            val packet = RenbeRoPacket(
                type = PacketType.DEVICE_REVOCATION,
                ttl = originTtl(PacketType.DEVICE_REVOCATION),
                timestampMs = System.currentTimeMillis(),
                senderId = localPeerId,
                payload = DeviceRevocationStatementCodec.encode(statement)
            )
            originate(
                packet = PacketSigner.sign(packet, identity.signingPrivateKey()),
                hopsHint = "device-revocation",
                queueClass = QueueClass.CONTROL
            )
        }
    }

    /**
     * Applies a root-signed device revocation. The statement is checked against the root's
     * signing key, whose hash must match the root identity id.
     */
    private fun handleDeviceRevocation(packet: RenbeRoPacket) {
        // The root's signing key must hash to the root id in the statement, and the statement's
        // signature must verify under that key.
        val statement = DeviceRevocationStatementCodec.decode(packet.payload) ?: return
        if (!NoiseCrypto.sha256(statement.rootSigningPublicKey).contentEquals(statement.rootIdentityId)) return
        val signingBytes = DeviceRevocationStatementCodec.encodeForSigning(statement)
        if (!Ed25519Keys.verify(statement.rootSigningPublicKey, signingBytes, statement.signature)) return
        // A far-future timestamp is rejected.
        if (statement.revokedAtMs > System.currentTimeMillis() + 300_000L) return
        // Read before the statement is accepted, so a repeat of a known revocation does not tear
        // sessions down again.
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
            // Only delegated peers with the same root and serial lose their sessions; each keeps
            // its fingerprint and verified flag.
            fieldRevokedSessionInvalidated.add(
                pairingRevocationSubjectKey(statement.rootIdentityId, statement.deviceSerial),
            )
            // A key that is not an 8-byte hex id is skipped.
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
        // Example: an unsigned message from a peer whose announce gave a signing key is Rejected,
        // while one from an unknown peer is Accepted.
        if (packet.signature == null) {
            // An unsigned message may not speak for a sender whose signing key is already known.
            metrics.messageUnsigned++; return if (registry.get(packet.senderId)?.signingPublicKey != null) PublicMessageAuth.Rejected else PublicMessageAuth.Accepted
        }
        // A signed message from an unknown sender is deferred until the sender's announce supplies
        // the key.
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
        // Messages are taken out of the buffer; those still deferred are offered back, and
        // rejected ones are dropped.
        val waiting = pendingPublic.takeFor(senderId)
        for (message in waiting) {
            when (authenticatePublicMessage(message.packet)) {
                // Delivered as not coming from a direct neighbour, so the registry gets no address
                // or connected flag for the sender.
                PublicMessageAuth.Accepted -> deliverPublicMessage(message.packet, message.ingressAddress, fromDirectNeighbor = false)
                PublicMessageAuth.Deferred -> pendingPublic.offer(message.packet, message.ingressAddress)
                PublicMessageAuth.Rejected -> Unit
            }
        }
        if (waiting.isNotEmpty()) emitStatus("Deferred public checked ${waiting.size} ← ${senderId.toHex().take(8)}")
    }

    private fun deliverPublicMessage(packet: RenbeRoPacket, address: String?, fromDirectNeighbor: Boolean) {
        val senderId = packet.senderId.copyOf()
        // The sender is upserted as last seen before the replay check; only a direct neighbour
        // gets the ingress address and the connected flag.
        registry.upsert(PeerInfo(senderId, lastSeenMs = System.currentTimeMillis(),
            address = if (fromDirectNeighbor) address else null, connected = fromDirectNeighbor))
        // A false put means the cache already holds this packet, so a replayed message is shown
        // only once.
        if (!publicCache.put(packet)) {
            emitStatus("Public replay suppressed id=${SeenSet.fingerprint(packet).take(12)}")
            return
        }
        // Messages from blocked senders are still cached, but they are not shown.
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
                nickname = senderName,
                text = packet.payload.toString(Charsets.UTF_8),
                ttl = packet.ttl,
                `private` = false,
            ))
        }
    }

    /**
     * Anti-entropy pull: replays cached public messages since the requested time,
     * rate-limited per requesting peer.
     */
    private fun handleRequestSync(packet: RenbeRoPacket) {
        // Only requests addressed to us are answered.
        if (!RelayPolicy.decide(packet, localPeerId).deliverLocal) return
        val peer = packet.senderId.toHex()
        if (!syncGate.allow(peer)) {
            emitStatus("SYNC rate-limited ← ${peer.take(8)}")
            return
        }
        // A malformed request is ignored after it has already used up the rate slot.
        val since = SyncCodec.decodeRequest(packet.payload) ?: return
        metrics.syncRequests++
        var sent = 0
        for (entry in publicCache.since(since)) {
            // Replayed with a short TTL as a local repair packet.
            val replay = BinaryProtocol.decode(entry.wire)?.copy(ttl = 3) ?: continue
            // Each replay is remembered, so its echoes are dropped; it floods on the TEXT class to
            // all selected links.
            ingress.remember(replay)
            floodEncoded(BinaryProtocol.encode(replay), null)
            sent++
        }
        metrics.syncReplies += sent
        emitStatus("SYNC reply $sent msgs → ${packet.senderId.toHex().take(8)} since=$since")
    }

    private fun handleSealedMail(packet: RenbeRoPacket) {
        // Only mail addressed to us is opened; the packet's sender id serves as the hop hint for
        // the ack.
        if (!RelayPolicy.decide(packet, localPeerId).deliverLocal) return
        deliverOpenedSealed(packet.payload, packet.senderId.toHex(), packet.ttl)
    }

    private fun handleCourier(packet: RenbeRoPacket, ingressAddress: String?) {
        // Only courier packets addressed to us, as relay policy decides, are processed here.
        if (!RelayPolicy.decide(packet, localPeerId).deliverLocal) return
        val env = CourierCodec.decode(packet.payload) ?: run {
            emitStatus("Bad courier payload"); return
        }
        val dst = packet.recipientId
        // A courier packet destined for us is opened like sealed mail.
        if (dst != null && dst.contentEquals(localPeerId)) {
            // I carried this all the way home.
            deliverOpenedSealed(env.sealedPayload, packet.senderId.toHex(), packet.ttl)
            return
        }
        // A foreign courier packet needs an 8-byte destination to be carried.
        if (dst == null || dst.size != 8) return
        // The carried copy keeps one copy fewer, never below zero. Example: an envelope with
        // copiesLeft 3 is stored with 2, and one with 0 is stored with 0.
        when (val r = courierBag.offer(env.messageId, dst, env.sealedPayload, (env.copiesLeft - 1).coerceAtLeast(0))) {
            is CourierOfferResult.Ok -> {
                metrics.courierCarried++
                emitStatus("Courier bag +1 → ${dst.toHex().take(8)} (bag=${courierBag.size()})")
                // A newly carried entry may be passed on once to another ready link, never back to
                // the link it came from.
                resprayCourier(r.entry, ingressAddress)
            }
            CourierOfferResult.Duplicate -> Unit
            CourierOfferResult.Full -> emitStatus("Courier bag full — drop")
            CourierOfferResult.Rejected -> Unit
        }
    }

    /**
     * Opens mail sealed to our static key, delivers its contents and may ack the hop that brought
     * it.
     */
    private fun deliverOpenedSealed(sealedPayload: ByteArray, fromHintHex: String, ttl: Int) {
        // Opening uses our static private key; any failure produces only a status line.
        val inner = try {
            SealedBox.open(identity.staticPrivateKey(), sealedPayload)
        } catch (e: Exception) {
            emitStatus("Sealed open fail: ${e.message}")
            return
        }
        // Sealed envelopes must be signed: no expected peer or key is supplied, and the legacy
        // fallback is off.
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

    /**
     * Turns the plaintext of a private message into its origin, type, id and body, or returns null
     * when authentication fails.
     */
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
            // A verified pin's Noise key takes precedence over the registry's key.
            val expectedStatic = pinnedContact?.noiseStatic ?: registeredPeer?.staticPublicKey
            // The signing key is only checked when no Noise static is expected.
            val expectedSigning = if (expectedNoiseStatic == null) {
                pinnedContact?.signingPublic ?: registeredPeer?.signingPublicKey
            } else {
                null
            }
            // The envelope may be at most 604,800,000 ms (seven days) old and at most 300,000 ms
            // ahead of our clock.
            if (!PrivateEnvelopePolicy.accepts(
                    envelope,
                    now,
                    604_800_000L,
                    300_000L,
                    expectedPeerId,
                    expectedNoiseStatic,
                    expectedStatic,
                    expectedSigning,
                )
            ) return null

            // Record the authenticated origin keys.
            registry.setStaticPublicKey(envelope.originPeerId, envelope.originNoiseStatic)
            // Keys are recorded only after the policy has accepted the envelope.
            registry.setSigningPublicKey(envelope.originPeerId, envelope.originSigningPublic)
            val fingerprint = NoiseCrypto.fingerprint(envelope.originNoiseStatic)
            // Verified means the origin's fingerprint and both keys match a pinned contact.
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
        // Legacy payloads carry no origin, so they take the session's peer and key, and get the
        // current time as their creation time.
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

    // Handles an incoming decoded private payload: checks authorization and blocking,
    // then dispatches by payload type.
    private fun handleDecodedPrivate(inner: DecodedPrivate, ttl: Int) {
        // Delegated devices must hold the permission this type needs; root devices pass.
        if (!authorizeDelegatedOperation(
                inner.originPeerId,
                inner.type,
            )
        ) {
            emitStatus("Delegated operation rejected: missing permission or revoked certificate")
            return
        }
        // Counted as received even when it is blocked or refused below.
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
                // Chat is accepted only from a peer with an active CHAT grant.
                if (!hasActiveTrust(sender, TrustCapability.CHAT)) {
                    trustFieldEvidence.record("chat_denied")
                    emitStatus("Unconsented private chat rejected ← ${sender.take(8)}")
                    return
                }
                val bodyText = String(inner.body, Charsets.UTF_8)
                val prof = registry.get(inner.originPeerId)
                // The display name prefers the local alias, and the timestamp is the envelope's
                // creation time.
                val pending = PendingPrivateChat(
                    peerIdHex = inner.originPeerId.toHex(),
                    messageIdHex = inner.messageId.toHex(),
                    text = bodyText,
                    ttl = ttl,
                    nickname = prof?.alias ?: prof?.nickname,
                    fingerprint = inner.originFingerprint,
                    verified =
                        trustedContacts.isVerifiedIdentity(
                            peerId = inner.originPeerId,
                            fingerprint = inner.originFingerprint,
                        ),
                    timestampMs = inner.createdAtMs,
                )
                // The chat is acknowledged only when it is committed or already committed; PENDING
                // and REJECTED send no ack, so the sender's outbox copy stays.
                when (privateChatCommits.accept(pending)) {
                    PrivateChatCommitResult.COMMITTED -> {
                        metrics.privateChatReceived++
                        scope.launch { _events.emit(pending.toMeshEvent()) }
                        sendDeliveryAck(inner.originPeerId, inner.messageId)
                    }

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
            PrivateMsgType.DELIVERY_ACK -> {
                // An ack removes our matching outbox and courier copies.
                metrics.deliveryAcksReceived++
                acknowledgePrivateDelivery(inner.originPeerId, inner.messageId)
                scope.launch { _events.emit(MeshEvent.Ack(inner.originPeerId.toHex(), inner.messageId.toHex(), read = false)) }
            }
            // Read receipts only raise an event and change no queue.
            PrivateMsgType.READ_RECEIPT -> {
                scope.launch { _events.emit(MeshEvent.Ack(inner.originPeerId.toHex(), inner.messageId.toHex(), read = true)) }
            }

            PrivateMsgType.FILE_TRANSFER -> {
                val sender = inner.originPeerId.toHex()
                if (!hasActiveTrust(sender, TrustCapability.FILES)) {
                    trustFieldEvidence.record("files_denied")
                    emitStatus("Unconsented file transfer rejected ← ${sender.take(8)}")
                    return
                }
                // The id is marked before the body is decoded; a duplicate or an undecodable body
                // raises no event but is still acknowledged.
                if (
                    deliveredMessages.markIfNew(
                        inner.originPeerId,
                        inner.messageId,
                    ) &&
                    FileProtocolCodec.decode(inner.body) != null
                ) {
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
            PrivateMsgType.CIRCLE_CONTROL -> {
                // A known id is acknowledged again without being delivered again.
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
                if (envelope == null) {
                    emitStatus("Circle control rejected ← ${inner.originPeerId.toHex().take(8)}")
                    return
                }
                val fromHex = inner.originPeerId.toHex()
                val canonical = CircleTransportCodec.encode(envelope)
                // The handler runs before the id is marked, so a refused message is not
                // acknowledged and a later copy gets another chance.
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
                // If the id is already marked by this point, the message is acknowledged without a
                // second event.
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
                if (deliveredMessages.contains(inner.originPeerId, inner.messageId)) {
                    sendDeliveryAck(inner.originPeerId, inner.messageId)
                    return
                }
                // The trust message must decode and pass verifyTrustControl against the envelope's
                // origin.
                val message = TrustControlCodec.decode(inner.body)
                if (message == null || !verifyTrustControl(message, inner.originPeerId)) {
                    emitStatus("Trust control rejected ← ${inner.originPeerId.toHex().take(8)}")
                    return
                }
                val nowMs = System.currentTimeMillis()
                // Rejects expired messages and ones created more than five minutes in the future.
                if (
                    nowMs >= message.expiresAtMs ||
                    message.createdAtMs > nowMs + 300_000L
                ) {
                    emitStatus("Expired trust control rejected ← ${inner.originPeerId.toHex().take(8)}")
                    return
                }
                // Computed before recording, so the TrustRequestReceived event fires only for the
                // first copy of a request.
                val newRequest = message.kind == TrustControlKind.REQUEST &&
                    trustConsents.get(message.requestId) == null
                val accepted = when (message.kind) {
                    TrustControlKind.REQUEST -> trustConsents.recordRequest(message)
                    TrustControlKind.ACCEPT -> trustConsents.recordAcceptance(message)
                    TrustControlKind.DECLINE -> trustConsents.recordDecline(message)
                    TrustControlKind.ACK -> trustConsents.recordProofAck(message)
                    TrustControlKind.REVOKE -> trustConsents.recordRevoke(message)
                    // A grant is activated only if its transcript hash equals the one we compute
                    // from our stored request and acceptance.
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
                // Marked delivered only after the store accepted the message, so a refused message
                // can arrive again.
                deliveredMessages.markIfNew(inner.originPeerId, inner.messageId)
                refreshTrustRequests(nowMs)
                // Direct consent advances on its own: an ACCEPT makes the requester send its proof
                // ack, and that ACK makes the recipient send the grant.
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
                if (newRequest) {
                    scope.launch {
                        _events.emit(MeshEvent.TrustRequestReceived(inner.originPeerId.toHex()))
                    }
                }
                // The ack goes to the origin only after the store accepted the message.
                sendDeliveryAck(inner.originPeerId, inner.messageId)
            }
            // Chat actions, fragment status and L2CAP control belong to a later protocol version
            // and have no handler here.
            PrivateMsgType.CHAT_ACTION,
            PrivateMsgType.FRAGMENT_STATUS_V2,
            PrivateMsgType.L2CAP_COC_CONTROL_V1,
            -> Unit
        }
    }

    /**
     * Every envelope is signed with our key, names our Noise and signing keys, and is stamped with
     * the current time.
     */
    private fun encodePrivateEnvelope(
        type: PrivateMsgType,
        messageId: ByteArray,
        body: ByteArray = ByteArray(0),
    ): ByteArray =
        PrivateEnvelopeCodec.create(
            localPeerId,
            identity.staticPublicKey(),
            identity.signingPublicKey(),
            identity.signingPrivateKey(),
            System.currentTimeMillis(),
            type,
            messageId,
            body,
        )

    /**
     * Acks go over a session if one exists, else as sealed mail. They are never stored, so when an
     * ack is lost the sender retries the message.
     */
    private fun sendDeliveryAck(peerId: ByteArray, messageId: ByteArray) {
        val plain = encodePrivateEnvelope(PrivateMsgType.DELIVERY_ACK, messageId)
        val s = sessions.getSession(peerId)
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
        if (peerId.size != 8 || messageId.size != 8) return false
        return acknowledgePrivateDelivery(peerId, messageId)
    }

    private fun acknowledgePrivateDelivery(peerId: ByteArray, messageId: ByteArray): Boolean {
        // One drainer call removes the message from both the outbox and the courier bag.
        val result = PrivateDeliveryQueueDrainer(outbox, courierBag).acknowledge(peerId, messageId)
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
        // True when either queue held the message.
        return result.removedAny
    }

    /**
     * Offers carried courier messages to their destination when it becomes reachable.
     */
    private fun flushCourierBagFor(peerId: ByteArray) {
        // Expired entries are pruned first, and at most the first 8 entries that forDest returns
        // past the cutoff are offered per call.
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
            // A successful send only marks the entry as awaiting an ack; the destination's ack
            // removes it.
            if (sendSealedMail(peerId, c.sealedPayload, QueueClass.MEDIA_PREVIEW, c.messageId, c.createdMs)) {
                courierBag.markAwaitingAck(c.messageId)
                n++
            }
        }
        if (n > 0) emitStatus("Courier offered $n → ${peerId.toHex().take(8)}; awaiting ACK")
    }

    /**
     * Retries due outbox entries for one peer, checking each against the grant its queue class
     * needs. It runs when a link comes up, after an accepted announce and after a Noise session is
     * established.
     */
    private fun flushOutboxFor(peerId: ByteArray) {
        // Only entries that are due for retry, and not older than the cutoff when one is set, are
        // tried, at most 8 per call.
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
            // Each entry's queue class decides which grant it needs; CONTROL entries, such as
            // trust and circle messages, need none.
            val ok =
                when (e.queueClass) {
                    QueueClass.TEXT -> hasActiveTrust(destHex, TrustCapability.CHAT, now)
                    QueueClass.FILE_CONTROL,
                    QueueClass.FILE_CHUNK,
                    QueueClass.MEDIA_PREVIEW,
                    -> hasActiveTrust(destHex, TrustCapability.FILES, now)
                    QueueClass.CONTROL -> true
                }
            if (!ok) {
                // Until the peer's signed announce has been processed the entry is only deferred;
                // after that, an entry whose trust capability has lapsed is dropped for good.
                if (registry.get(peerId)?.authenticatedAnnounce == true) outbox.removeForPeer(e.messageId, peerId)
                continue
            }
            // The attempt is recorded whether or not the send reached a link; a false result means
            // the entry has run out of attempts.
            val sent = sendSealedMail(peerId, e, e.queueClass)
            if (!outbox.recordAttempt(e.messageId)) {
                metrics.outboxFailed++
                scope.launch {
                    _events.emit(
                        MeshEvent.OutboxFailed(
                            peerHex = destHex,
                            messageIdHex = e.idHex(),
                            reason = "max attempts without delivery ACK",
                        ),
                    )
                }
                continue
            }
            // Only sends that reached a link count toward the status line.
            if (sent) n++
        }
        if (n > 0) emitStatus("Outbox retried $n → ${destHex.take(8)}; awaiting ACK")
    }

    /** Asks the peer for messages from the last six hours. */
    private fun requestSyncFrom(peerId: ByteArray) {
        // The since value is six hours back: 6 × 3,600,000 = 21,600,000 ms before now.
        val payload = SyncCodec.encodeRequest(System.currentTimeMillis() - 6 * 3600_000L)
        val pkt = RenbeRoPacket(
            type = PacketType.REQUEST_SYNC,
            ttl = originTtl(PacketType.REQUEST_SYNC),
            timestampMs = System.currentTimeMillis(),
            senderId = localPeerId,
            recipientId = peerId.copyOf(),
            payload = payload,
        )
        originate(pkt, hopsHint = "request-sync", queueClass = QueueClass.CONTROL)
    }

    /**
     * Relays an ingress packet onward when the relay policy returns a packet to forward, within
     * the shared relay budget.
     */
    private fun maybeRelay(packet: RenbeRoPacket, ingressAddress: String) {
        // The relay policy decides whether the packet goes on and in what form; null means it is
        // not relayed.
        val out =
            RelayPolicy.decide(
                packet = packet,
                localPeerId = localPeerId,
            ).relayPacket ?: return
        // All relays share the single "global" bucket of relayLimiter (100 tokens, 80 per second).
        // Over that rate, packets are dropped and counted rather than queued.
        if (!relayLimiter.tryAcquire("global")) {
            metrics.relayDropped++
            return
        }
        // The relay runs after a jitter in its own coroutine, so ingress never waits on it.
        scope.launch {
            relayAfterJitter(out, ingressAddress)
        }
    }

    /**
     * Writes one encoded frame to a fanout-selected subset of live links on both BLE roles, and
     * returns how many links accepted it.
     */
    private fun floodEncoded(
        encoded: ByteArray,
        excludeAddress: String?,
        queueClass: QueueClass = QueueClass.TEXT,
    ): Int {
        val readyCentralAddresses = central?.readyAddresses().orEmpty()
        val subscribedPeripheralAddresses = peripheral?.subscriberAddresses().orEmpty()
        // A link bound to the same authenticated peer as the ingress link is skipped as well.
        // Example: a peer reached over both central and peripheral is not sent its own packet back
        // over either.
        val ingressPeer = excludeAddress?.let { authenticatedLinkPeers[normalizeLinkAddress(it)] }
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
        // Decoded again only to learn the type and recipient; an undecodable frame gives a null
        // type.
        val packet = BinaryProtocol.decode(encoded)
        // Fanout picks a subset of links unless the type needs a full flood, and prefers the link
        // bound to the recipient.
        val selected =
            Fanout.selectLinks(
                candidates = links,
                seed = encoded,
                forceFullFlood = Fanout.requiresFullFlood(packet?.type),
                preferredLogicalPeerKey = packet?.recipientId?.let { "peer:${it.toHex()}" },
                deterministic = appPrefs.deterministicFanout(),
                random = random,
            )
        val selectedCentralAddresses = selected.filter { it.transport == FanoutTransport.CENTRAL }.map { it.address }
        val selectedPeripheralAddresses = selected.filter { it.transport == FanoutTransport.PERIPHERAL }.map { it.address }
        val wrote = central?.writeToAddresses(selectedCentralAddresses, encoded, queueClass) ?: 0
        // Returns the number of links that accepted the frame, central writes plus peripheral
        // notifies.
        val sent = wrote + (peripheral?.notifyAddresses(selectedPeripheralAddresses, encoded, queueClass) ?: 0)
        return sent
    }

    /**
     * An authenticated link maps to peer:<hex>; any other link counts as its own link:<ADDRESS>.
     */
    private fun logicalPeerKey(address: String): String =
        authenticatedLinkPeers[normalizeLinkAddress(address)] ?: "link:${normalizeLinkAddress(address)}"

    /**
     * Uppercased with Locale.ROOT, so address keys match whatever the device locale is.
     */
    private fun normalizeLinkAddress(address: String): String = address.uppercase(Locale.ROOT)

    /**
     * Example: one authenticated peer on both a central and a peripheral link counts once, while
     * two unauthenticated links count twice.
     */
    private fun logicalPeerCount(): Int {
        val readyCentralAddresses = central?.readyAddresses().orEmpty()
        val subscribedPeripheralAddresses = peripheral?.subscriberAddresses().orEmpty()
        return (readyCentralAddresses + subscribedPeripheralAddresses)
            .map(::logicalPeerKey)
            .toSet()
            .size
    }

    /**
     * The origin TTL depends on the type, the logical peer count and the adaptive relay
     * preference.
     */
    private fun originTtl(type: PacketType): Int =
        RelayTrafficPolicy.originTtl(
            type = type,
            logicalPeerCount = logicalPeerCount(),
            adaptive = appPrefs.adaptiveRelayTuning(),
        )

    internal fun injectRawFrameForFieldTest(raw: ByteArray): Boolean {
        // Raw frames of 1 to 1,024 bytes are flooded as given, without signing or seen-set
        // registration.
        if (raw.isEmpty() || raw.size > 1024) return false
        return floodEncoded(raw, excludeAddress = null, queueClass = QueueClass.CONTROL) > 0
    }

    /**
     * Maps a private type to the queue class used when a message of that type is queued or
     * flushed.
     */
    private fun privateQueueClass(type: PrivateMsgType, body: ByteArray): QueueClass = when (type) {
        PrivateMsgType.CHAT, PrivateMsgType.CHAT_ACTION -> QueueClass.TEXT
        PrivateMsgType.DELIVERY_ACK, PrivateMsgType.READ_RECEIPT -> QueueClass.CONTROL
        // File messages that decode as a chunk are FILE_CHUNK; every other file message, including
        // one that does not decode, is FILE_CONTROL.
        PrivateMsgType.FILE_TRANSFER -> if (FileProtocolCodec.decode(body) is FileChunk) {
            QueueClass.FILE_CHUNK
        } else {
            QueueClass.FILE_CONTROL
        }
        PrivateMsgType.CIRCLE_CONTROL, PrivateMsgType.TRUST_CONTROL -> QueueClass.CONTROL
        PrivateMsgType.FRAGMENT_STATUS_V2, PrivateMsgType.L2CAP_COC_CONTROL_V1 -> QueueClass.CONTROL
    }

    /**
     * Default queue class for originate when the caller gives none.
     */
    private fun queueClassForPacket(type: PacketType): QueueClass = when (type) {
        PacketType.NOISE_ENCRYPTED,
        PacketType.SEALED_MAIL,
        PacketType.COURIER,
        PacketType.MESSAGE,
        PacketType.FRAGMENT,
        PacketType.CHANNEL_POST,
        -> QueueClass.TEXT
        PacketType.NOISE_HANDSHAKE,
        PacketType.REQUEST_SYNC,
        PacketType.DEVICE_REVOCATION,
        PacketType.CIRCLE_DISCOVERY,
        PacketType.ANNOUNCE,
        PacketType.ACK,
        PacketType.SYNC_DIGEST,
        -> QueueClass.CONTROL
    }

    // --- emission helpers -------------------------------------------------------------

    private fun publishPeers() {
        // With a live session, the session's fingerprint replaces the registry's, verified is
        // recomputed against the pins, and a stored alias overrides the registry alias.
        _peers.value = registry.snapshot().map { p ->
            val session = sessions.getSession(p.peerId)
            if (session != null) {
                val verified =
                    trustedContacts.isVerifiedIdentity(p.peerId, session.remoteFingerprint, session.remoteStaticPublicKey)
                val trusted = trustedContacts.get(p.peerId)
                p.copy(
                    fingerprint = session.remoteFingerprint,
                    fingerprintVerified = verified,
                    hasNoiseSession = true,
                    alias = trusted?.alias ?: p.alias,
                )
            } else {
                val trusted = trustedContacts.get(p.peerId)
                p.copy(alias = trusted?.alias ?: p.alias)
            }
        }
    }

    /**
     * Marks every pinned fingerprint verified in the session manager; it runs at construction and
     * after sessions are cleared on stop.
     */
    private fun restoreVerifiedFingerprints() {
        trustedContacts.snapshot()
            .filter { it.verified }
            .mapNotNull { it.fingerprint }
            .forEach(sessions::markVerified)
    }

    /**
     * Drops control characters below 0x20 and DEL, trims, and falls back when nothing printable
     * remains.
     */
    private fun safePairingDisplayName(raw: String, fallback: String): String =
        raw.trim()
            .filter { it.code >= 0x20 && it.code != 0x7f }
            .ifEmpty { fallback }
            .let { name ->
                // Keep whole chars while the UTF-8 encoding stays within 64 bytes.
                buildString {
                    // Whole characters are appended while the UTF-8 form stays within 64 bytes.
                    // Example: 70 ASCII letters keep the first 64, and a two-byte letter that
                    // would make 65 bytes is left out.
                    for (c in name) {
                        if ("${this}$c".encodeToByteArray().size > 64) break
                        append(c)
                    }
                }
            }
            .trim()
            .ifEmpty { fallback }

    /**
     * Status lines are emitted asynchronously, so callers, including synchronized methods, never
     * suspend.
     */
    private fun emitStatus(text: String) {
        scope.launch { _events.emit(MeshEvent.Status(text)) }
    }

    private fun PendingPrivateChat.toMeshEvent(): MeshEvent.RxMessage = MeshEvent.RxMessage(
        fromHex = peerIdHex,
        nickname = nickname,
        text = text,
        ttl = ttl,
        `private` = true,
        fingerprint = fingerprint,
        verified = verified,
        messageIdHex = messageIdHex,
    )

    /**
     * Wakes the announce loop only while running; the signal is conflated, so a burst of changes
     * causes one early announce.
     */
    private fun noteTopologyChanged() {
        topologyChangedAtMs = System.currentTimeMillis()
        if (_running.value) announceWake.trySend(Unit)
    }

    private fun stopInternal() {
        // Cancels the loop, stops both BLE sides and drops their objects before clearing link
        // mappings and connected flags.
        announceJob?.cancel()
        announceJob = null
        central?.stop()
        peripheral?.stop()
        central = null
        peripheral = null
        authenticatedLinkPeers.clear()
        registry.snapshot().forEach { registry.setConnected(it.peerId, false) }
        // Sessions do not outlive a stop; pinned fingerprints are marked verified again right
        // after.
        sessions.clear()
        restoreVerifiedFingerprints()
        _running.value = false
        // Publishing last shows every peer as disconnected and without a session.
        publishPeers()
    }

    fun dispose() {
        stopInternal()
        // Once the scope is cancelled, later emits, relays and announce loops launched on it no
        // longer run.
        scope.cancel()
    }

    /**
     * Result of opening a private envelope or a legacy payload, holding the origin that later
     * checks and acks use.
     */
    private data class DecodedPrivate(
        val originPeerId: ByteArray,
        val originFingerprint: String,
        val type: PrivateMsgType,
        val messageId: ByteArray,
        val body: ByteArray,
        val createdAtMs: Long,
    )

    /**
     * Accepted delivers, Deferred waits for the sender's key, and Rejected drops.
     */
    private enum class PublicMessageAuth {
        Accepted,
        Deferred,
        Rejected,
    }

    /**
     * Suspends until the next announce wake signal arrives.
     */
    private suspend fun MeshEngine.awaitAnnounceWake() {
        // Completes with the next conflated wake signal, which may have been sent before the wait
        // began.
        announceWake.receive()
    }

    /**
     * Waits a jitter chosen by the relay traffic policy, then floods the packet
     * onward and reports a Relayed event when at least one link took it.
     */
    private suspend fun MeshEngine.relayAfterJitter(relayPacket: RenbeRoPacket, ingressAddress: String) {
        val window = RelayTrafficPolicy.jitter(
            relayPacket.type,
            logicalPeerCount(),
            relayPacket.ttl,
            appPrefs.adaptiveRelayTuning(),
        )
        // nextInt's upper bound is exclusive, hence the + 1. Example: a window of 10 to 220 yields
        // 10 through 220 ms inclusive.
        val delayMs = random.nextInt(window.minMs, window.maxMs + 1)
        delay(delayMs.toLong())
        val bytes = BinaryProtocol.encode(relayPacket)
        // The ingress address is excluded, and the queue class comes from the relay queue policy.
        val sent = floodEncoded(bytes, ingressAddress, RelayQueuePolicy.queueClass(relayPacket.type))
        if (sent > 0) {
            _events.emit(MeshEvent.Relayed(relayPacket.type.name, relayPacket.ttl, sent, ingressAddress))
        }
    }

    private suspend fun MeshEngine.reportOutgoing(
        packet: RenbeRoPacket,
        label: String,
        totalBytes: Int,
        hopsHint: String,
        anyLink: Boolean,
    ) {
        // Public messages are reported as Tx events and everything else as status lines; a send
        // that reached no link adds a second status line.
        if (packet.type == PacketType.MESSAGE) {
            _events.emit(
                MeshEvent.Tx(
                    text = label,
                    bytes = totalBytes,
                    hopsHint = "$hopsHint links=$anyLink",
                ),
            )
        } else {
            _events.emit(
                MeshEvent.Status(
                    "TX $label ($totalBytes B) $hopsHint links=$anyLink",
                ),
            )
        }
        if (!anyLink) {
            _events.emit(
                MeshEvent.Status("Send queued locally but no BLE links yet"),
            )
        }
    }

    companion object {
        /**
         * Equals the TTL argument passed to isDirectAnnounceIngress when announces are classified.
         */
        const val ANNOUNCE_TTL = 3
        /**
         * Five minutes, the same future allowance that handleDeviceRevocation applies to
         * revocation times.
         */
        const val MAX_REVOCATION_FUTURE_SKEW_MS = 300_000L
        /**
         * Seven days, the age limit passed to PrivateEnvelopePolicy.accepts.
         */
        const val PRIVATE_MAX_AGE_MS = 604_800_000L
        /**
         * Five minutes, the future allowance passed to PrivateEnvelopePolicy.accepts.
         */
        const val PRIVATE_MAX_FUTURE_SKEW_MS = 300_000L
        const val RELAY_JITTER_MAX_MS = 220
        const val RELAY_JITTER_MIN_MS = 10
        /**
         * Domain tag hashed ahead of both public keys when the pairing serial is derived; the
         * trailing NUL separates it from the key bytes.
         */
        private val PAIRING_SERIAL_DOMAIN = "RenbeRo device serial v1\u0000".encodeToByteArray()
    }
}
