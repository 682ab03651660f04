package app.renbero.mesh

import android.content.Context
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.crypto.noise.NoiseSessionManager
import app.renbero.mesh.ble.BleCentral
import app.renbero.mesh.ble.BlePeripheral
import app.renbero.prefs.AppPrefs
import app.renbero.protocol.toHex
import app.renbero.shared.circle.CircleDiscoveryOffer
import app.renbero.shared.circle.CircleRootId
import app.renbero.shared.core.CapabilityAgreement
import app.renbero.shared.core.CapabilityNegotiator
import app.renbero.shared.core.DeviceCapabilities
import app.renbero.shared.core.PlatformKind
import app.renbero.shared.core.ProductFeature
import app.renbero.shared.core.ProtocolRange
import app.renbero.shared.routing.TransportKind
import app.renbero.shared.trust.PairingSessionRegistry
import app.renbero.store.CourierBag
import app.renbero.store.DeliveredMessageSet
import app.renbero.store.EncryptedBlobStore
import app.renbero.store.MeshMetrics
import app.renbero.store.PeerSafetyStore
import app.renbero.store.PendingPrivateChat
import app.renbero.store.PrivateChatCommitCoordinator
import app.renbero.store.PrivateChatCommitJournal
import app.renbero.store.PublicHistoryCache
import app.renbero.store.SealedOutbox
import app.renbero.store.TrustConsentStore
import app.renbero.store.TrustRequestRecord
import app.renbero.store.TrustedContactStore
import app.renbero.trust.AndroidDeviceTrustService
import app.renbero.trust.IssuedDeviceCredential
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * The mesh engine: peer registry, per-peer Noise sessions, the sealed outbox and
 * courier bag, trust and safety stores, and the flows the UI observes.
 */
class MeshEngine(
    context: Context,
    private val identity: IdentityKeys,
    val registry: PeerRegistry = PeerRegistry(),
    private val random: Random = Random.Default,
    private val deviceTrust: AndroidDeviceTrustService = AndroidDeviceTrustService(context, identity),
) {
    private val appContext: Context = context.applicationContext

    private val trustFieldEvidence = TrustConsentFieldEvidence(appContext)
    private val appPrefs = AppPrefs(appContext)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Fixed for the engine's lifetime; ingress, sessions and consents all receive this same ID.
     */
    private val localPeerId: ByteArray = identity.ephemeralPeerId()

    private val ingress = PacketIngress(localPeerId)
    private val reassembler = FragmentReassembler()
    private val sessions = NoiseSessionManager(identity.noiseIdentity().staticKeyPair, localPeerId)

    // Sealed outbox + courier bag and the other stores, each backed by an encrypted blob store.
    private val outboxStore = EncryptedBlobStore(appContext, "renbero_outbox_secure")
    private val outbox = SealedOutbox(outboxStore)
    private val courierStore = EncryptedBlobStore(appContext, "renbero_courier_secure")
    private val courierBag = CourierBag(courierStore)
    private val deliveredStore = EncryptedBlobStore(appContext, "renbero_delivered_secure")
    private val deliveredMessages = DeliveredMessageSet(deliveredStore)
    private val privateCommitStore = EncryptedBlobStore(appContext, "renbero_private_commit_secure")
    private val privateChatCommits = PrivateChatCommitCoordinator(
        PrivateChatCommitJournal(privateCommitStore),
        deliveredMessages,
    )
    private val trustedContactBlob = EncryptedBlobStore(appContext, "renbero_contacts_secure")
    private val trustedContacts = TrustedContactStore(trustedContactBlob)
    private val trustConsentBlob = EncryptedBlobStore(appContext, "renbero_trust_consent_secure")
    private val trustConsents = TrustConsentStore(localPeerId, trustConsentBlob)
    private val safetyBlob = EncryptedBlobStore(appContext, "renbero_peer_safety_secure")
    private val peerSafety = PeerSafetyStore(safetyBlob)
    private val publicCache = PublicHistoryCache()
    private val pendingPublic = PendingPublicMessages()
    private val routeBinding = ProductionRouteBinding()
    private val privateDeliveryCoordinator = PrivateDeliveryCoordinator(routeBinding)
    private val pairingSessions = PairingSessionRegistry()

    // Delegated peers (hex) -> issued device credential.
    private val delegatedPeers: MutableMap<String, IssuedDeviceCredential> = LinkedHashMap()
    // Revocation subject keys whose Noise session was already invalidated,
    // and those whose credential was already rejected.
    private val fieldRevokedSessionInvalidated = ConcurrentHashMap.newKeySet<String>()
    private val fieldRevokedCredentialRejected = ConcurrentHashMap.newKeySet<String>()
    // Authenticated peer hex -> BLE link address, kept in memory only.
    private val authenticatedLinkPeers = ConcurrentHashMap<String, String>()

    /**
     * Both are null until the engine starts BLE.
     */
    private var central: BleCentral? = null; private var peripheral: BlePeripheral? = null
    private var announceJob: Job? = null

    private var circleDiscoveryNonce: ByteArray? = null
    private var circleDiscoveryExpiresAtMs: Long = 0L
    private var circleDiscoveryOfferProvider: ((ByteArray, Long) -> List<CircleDiscoveryOffer>)? = null

    val metrics = MeshMetrics()

    /**
     * Runs before the rate limiters, gates and flows below are initialized, because Kotlin
     * initializes properties and init blocks in declaration order; the restore must not touch any
     * of them.
     */
    init {
        restoreVerifiedFingerprints()
    }

    // Rate limits for ingress and relay traffic.
    private val ingressLimiter = TokenBucketRateLimiter(capacityPerPeer = 60, refillPerSecond = 40.0)
    /**
     * Relay gets a larger bucket and faster refill than ingress: up to 100 packets per peer in a
     * burst, then 80 per second.
     */
    private val relayLimiter = TokenBucketRateLimiter(capacityPerPeer = 100, refillPerSecond = 80.0)
    // Minimum intervals between announces, circle discovery queries and syncs.
    private val announceGate = MinIntervalGate(4000L)
    private val circleDiscoveryQueryGate = MinIntervalGate(3000L)
    private val discoveredCircleInvites = LinkedHashMap<String, DiscoveredCircleInvite>()
    private val syncGate = MinIntervalGate(15000L)

    private val _peers = MutableStateFlow<List<PeerInfo>>(emptyList())
    val peers: StateFlow<List<PeerInfo>> = _peers.asStateFlow()

    /** Trust requests, seeded from the consent store. */
    private val _trustRequests = MutableStateFlow(trustConsents.snapshot(System.currentTimeMillis()))
    val trustRequests: StateFlow<List<TrustRequestRecord>> = _trustRequests.asStateFlow()

    private val _running = MutableStateFlow(false)
    val running: StateFlow<Boolean> = _running.asStateFlow()

    /**
     * Extra buffer of 128 lets emitters tryEmit without suspending while subscribers lag; once the
     * buffer is full, tryEmit fails.
     */
    private val _events = MutableSharedFlow<MeshEvent>(extraBufferCapacity = 128)
    val events: SharedFlow<MeshEvent> = _events.asSharedFlow()

    // Conflated wake-up signal for the announce loop.
    private val announceWake = Channel<Unit>(Channel.CONFLATED)
    @Volatile private var topologyChangedAtMs = System.currentTimeMillis()

    @Volatile private var circleControlHandler: ((String, ByteArray, Long) -> Boolean)? = null
    @Volatile private var fieldHistoricalPrivateFlushCutoffMs: Long? = null

    fun bindCircleControlHandler(handler: (String, ByteArray, Long) -> Boolean) {
        circleControlHandler = handler
    }

    /**
     * Binding the committer replays journaled commits that were not finished; the status message
     * appears only when at least one was recovered.
     */
    fun bindPrivateChatCommitter(commit: (PendingPrivateChat) -> Boolean) {
        val recovered = privateChatCommits.bindTimelineCommit(commit)
        if (recovered.isNotEmpty()) {
            emitStatus("Recovered ${recovered.size} private timeline commit(s)")
        }
    }

    /**
     * The flag is ignored: the cutoff is always cleared, so calling this with either value turns
     * suppression off.
     */
    internal fun configureFieldTestPrivateFlushSuppression(enabled: Boolean) {
        fieldHistoricalPrivateFlushCutoffMs = null
    }

    fun localPeerIdHex(): String = localPeerId.toHex()

    fun localFingerprint(): String = identity.fingerprint()

    fun localShortFingerprint(): String = identity.shortFingerprint()

    fun peerCount(): Int = registry.size()

    /**
     * Builds a new value on each call. Protocol range 1 to 2 inclusive, with the maximum frame of
     * 49152 bytes and the 2147483648-byte (2 GiB) size limit as plain numbers.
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

    fun capabilityAgreement(
        peerId: ByteArray,
        requiredFeatures: Set<ProductFeature> = setOf(ProductFeature.TEXT),
    ): CapabilityAgreement? {
        // Returns null when the peer is unknown or has not announced capabilities; negotiation may
        // still return null when required features are not shared.
        val capabilities = registry.get(peerId)?.capabilities ?: return null
        return CapabilityNegotiator.negotiate(localCapabilities(), capabilities, requiredFeatures)
    }

    fun outboxSize(): Int = outbox.size()

    fun courierBagSize(): Int = courierBag.size()

    fun trustedContactCount(): Int = trustedContacts.snapshot().size

    /** Own signing key or a verified contact's key whose SHA-256 matches the root id. */
    fun resolveCircleRootSigningKey(rootIdentityId: CircleRootId): ByteArray? {
        val own = identity.signingPublicKey()
        // copyBytes() is called again for every contact compared below; comparison is by content,
        // so copies never affect the match.
        if (NoiseCrypto.sha256(own).contentEquals(rootIdentityId.copyBytes())) {
            return own
        }
        // Returns the first verified contact whose key matches; unverified contacts never match,
        // even with a correct hash. A contact without a signing key is skipped.
        return trustedContacts.snapshot().firstNotNullOfOrNull { contact ->
            contact.signingPublic?.copyOf()?.takeIf { key ->
                contact.verified && NoiseCrypto.sha256(key).contentEquals(rootIdentityId.copyBytes())
            }
        }
    }

    fun publicCacheSize(): Int = publicCache.size()

    /**
     * Every statement in the remote snapshot is reported as revoked; the two flags record whether
     * the session was invalidated and whether the credential was rejected for that subject key.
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
     * The session is dropped even for a peer not in the registry; the registry entry, when
     * present, keeps its fingerprint and verification state and only loses the session flag.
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

    fun isPeerMuted(peerHex: String): Boolean =
        runCatching { peerSafety.isMuted(peerHex) }.getOrDefault(true)

    /**
     * Unlike the lookups above, a failed write reports false rather than throwing, so callers must
     * check the result.
     */
    fun setPeerBlocked(peerHex: String, blocked: Boolean): Boolean =
        runCatching { peerSafety.setBlocked(peerHex, blocked) }.getOrDefault(false)

    companion object {
        // Announces travel at most 3 hops.
        const val ANNOUNCE_TTL = 3
        const val MAX_REVOCATION_FUTURE_SKEW_MS = 300_000L
        // Seven days (7 × 24 × 3,600,000 ms); together with the 5-minute future skew it bounds
        // accepted private message timestamps.
        const val PRIVATE_MAX_AGE_MS = 604_800_000L
        const val PRIVATE_MAX_FUTURE_SKEW_MS = 300_000L
        // Relay delays are drawn between 10 and 220 ms so neighbours do not rebroadcast at the
        // same instant.
        const val RELAY_JITTER_MAX_MS = 220
        const val RELAY_JITTER_MIN_MS = 10
        // Domain-separation prefix for hashing device serials; the trailing NUL byte is part of
        // the prefix, so changing either the text or that byte changes every derived value.
        private val PAIRING_SERIAL_DOMAIN = "RenbeRo device serial v1\u0000".encodeToByteArray()
    }
}
