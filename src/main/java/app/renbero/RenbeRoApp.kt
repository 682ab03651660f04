/*
 * Builds and owns the app's long-lived object graph: preferences, identity keys, device trust, the
 * mesh engine, the encrypted Circle stores and services, file transfers, the direct-LAN text path
 * and the UI-facing stores. onCreate wires them in dependency order. Many callbacks passed between
 * services are lambdas that read these properties only when invoked, so they follow whichever
 * instance is current. panicWipe shuts the graph down, wipes each encrypted store, regenerates or
 * replaces the identity and rebuilds the same graph, and applySecret reuses that path. panicWipe,
 * applySecret and setLocalNetworkEnabled share the instance monitor, so they never interleave.
 */
package app.renbero

import android.app.Application

import app.renbero.crypto.IdentityKeys
import app.renbero.file.FileTransferManager
import app.renbero.lan.AndroidLanRuntime
import app.renbero.lan.DirectLanTextDeliveryCoordinator
import app.renbero.mesh.MeshEngine
import app.renbero.prefs.AppPrefs
import app.renbero.protocol.hexToBytes
import app.renbero.shared.trust.TrustCapability
import app.renbero.store.EncryptedBlobStore
import app.renbero.trust.AndroidDeviceTrustService
import app.renbero.ui.model.ConversationStore
import app.renbero.ui.model.PrivateConversationJournal
import app.renbero.ui.notify.MessageNotifier
import app.sorting.IdentitySecret

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RenbeRoApp : Application() {
    /**
     * Only this class assigns these properties. panicWipe replaces deviceTrust, meshEngine, the
     * Circle stores and services, the transfer manager and the LAN objects. identity, prefs,
     * conversationStore, messageNotifier and lanCircleTrustStore keep their instances across a
     * wipe.
     */
    lateinit var identity: IdentityKeys
        private set
    lateinit var meshEngine: MeshEngine
        private set
    lateinit var conversationStore: ConversationStore
        private set
    lateinit var prefs: AppPrefs
        private set
    lateinit var fileTransferManager: FileTransferManager
        private set
    lateinit var circleStateStore: app.renbero.circle.CircleStateStore
        private set
    lateinit var circleMessagingService: app.renbero.circle.CircleMessagingService
        private set
    lateinit var circleIndexEnvelopeStore: app.renbero.circle.CircleIndexEnvelopeStore
        private set
    lateinit var circleControlDispatcher: app.renbero.circle.CircleControlDispatcher
        private set
    lateinit var circleEnrollmentService: app.renbero.circle.CircleEnrollmentService
        private set
    lateinit var circleGroupFileService: app.renbero.circle.CircleGroupFileService
        private set
    lateinit var circleControlInboxStore: app.renbero.circle.CircleControlInboxStore
        private set
    lateinit var circleContentEnvelopeStore: app.renbero.circle.CircleContentEnvelopeStore
        private set
    lateinit var circleDeliveryTracker: app.renbero.circle.CircleDeliveryTracker
        private set
    lateinit var activeCircleInviteStore: app.renbero.circle.ActiveCircleInviteStore
        private set
    lateinit var messageNotifier: MessageNotifier
        private set
    /**
     * Created once in onCreate and never replaced; panicWipe only wipes its contents, so the bound
     * lanCircleTrustStore::remember in each new LAN runtime still points at it.
     */
    private lateinit var lanCircleTrustStore: app.renbero.circle.LanCircleTrustStore
    lateinit var lanRuntime: AndroidLanRuntime
        private set
    lateinit var deviceTrust: AndroidDeviceTrustService
        private set

    lateinit var directLanTextDelivery: DirectLanTextDeliveryCoordinator
        private set

    /** The account server the account screen talks to; empty means the string resource account_server_url. */
    var accountServerUrl: String = ""
    /** The relay the browser link talks to; empty means the string resource relay_url. */
    var relayUrl: String = ""
    /** The passkey provider the account screen asks; null means the system's Credential Manager. */
    var credentialManager: androidx.credentials.CredentialManager? = null
    /**
     * Parent scope for the conversation store, the notifier, transfers, Circle messaging and
     * coordinator-scheduled work. SupervisorJob keeps one failed child from cancelling the rest,
     * and nothing here cancels the scope.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        prefs = AppPrefs(this)
        identity = IdentityKeys(this)
        // Device trust is built on the identity and must exist before MeshEngine, which takes it
        // as a constructor argument.
        deviceTrust = AndroidDeviceTrustService(this, identity)

        fileTransferManager = FileTransferManager(this, identity, prefs)

        conversationStore = ConversationStore(
            scope = appScope,
            privateJournal = PrivateConversationJournal(EncryptedBlobStore(this, "renbero_private_timeline_secure")),
        )
        meshEngine = MeshEngine(this, identity, deviceTrust = deviceTrust)
        // Must be assigned before createLanRuntime binds its remember method and before
        // resolveCircleRootSigningKey can fall back to it.
        lanCircleTrustStore = app.renbero.circle.LanCircleTrustStore(
            EncryptedBlobStore(this, "renbero_lan_circle_trust_secure"))
        // The state store receives a reference to resolveCircleRootSigningKey rather than a key,
        // so each lookup consults whichever meshEngine is current at that moment.
        circleStateStore = app.renbero.circle.CircleStateStore(
            EncryptedBlobStore(this, "renbero_circle_state_secure"),
            ::resolveCircleRootSigningKey,
        )
        circleIndexEnvelopeStore = app.renbero.circle.CircleIndexEnvelopeStore(
            EncryptedBlobStore(this, "renbero_circle_index_envelopes_secure"))
        // Needs circleStateStore and circleIndexEnvelopeStore already assigned. It assigns
        // circleMessagingService, which circleGroupFileService below requires.
        bindCircleDispatcher()
        // The coordinator comes before the LAN runtime because createLanRuntime binds
        // directLanTextDelivery::onLanAuthenticated, and a bound reference reads the lateinit
        // property at once. fileTransferManager must also exist by then.
        directLanTextDelivery = createDirectLanTextDelivery()
        lanRuntime = createLanRuntime()
        if (prefs.allowLocalNetwork()) {
            lanRuntime.start()
        }
        fileTransferManager.bind(meshEngine, appScope)
        circleGroupFileService = app.renbero.circle.CircleGroupFileService(
            transfers = fileTransferManager,
            messaging = circleMessagingService,
        )
        messageNotifier = MessageNotifier(this, appScope)

        bindUiServices()
        // Runs last, once every callback the coordinator can reach (conversation store, mesh
        // engine, LAN runtime) has been assigned.
        directLanTextDelivery.resumePending()
    }

    @Synchronized
    fun panicWipe(replacement: IdentitySecret? = null) {
        meshEngine.panicWipeLocalState()
        // Restore private defaults before the old objects are discarded.
        prefs.resetPrivacyDefaults()
        // The new identity starts at onboarding again.
        prefs.setOnboardingDone(false)
        // Outgoing paths are shut down before any store is wiped: the direct-LAN queue, the LAN
        // runtime, transfers and Circle messaging.
        directLanTextDelivery.clear()
        lanRuntime.close()
        fileTransferManager.unbind()
        fileTransferManager.clear()
        circleMessagingService.unbind()

        // Wipe and verify every secure store before a new identity key is generated.
        check(deviceTrust.panicWipe()) { "Secure device trust storage wipe failed" }
        check(circleStateStore.panicWipe()) { "Secure circle storage wipe failed" }
        check(circleIndexEnvelopeStore.panicWipe()) { "Encrypted circle-index journal wipe failed" }
        check(circleControlInboxStore.panicWipe()) { "Encrypted Circle pending-control wipe failed" }
        check(circleContentEnvelopeStore.panicWipe()) { "Encrypted Circle content wipe failed" }
        check(circleDeliveryTracker.panicWipe()) { "Encrypted Circle delivery journal wipe failed" }
        check(activeCircleInviteStore.panicWipe()) { "Encrypted active Circle invite wipe failed" }
        check(lanCircleTrustStore.panicWipe()) { "Encrypted LAN Circle trust wipe failed" }
        // Each check throws IllegalStateException on false, so a failed wipe stops here and the
        // identity below is never regenerated. The peer state store is overwritten with a default
        // Snapshot; if it was never read before, this first access creates it.
        check(peerStateStore.save(app.chat.Snapshot())) { "Encrypted peer state wipe failed" }
        identity.wipeAndRegenerate()
        // An identity moved over from another phone takes the place of the fresh keys.
        replacement?.let(identity::installRootSecret)
        // Objects that captured the old identity or engine are rebuilt in onCreate's order, with
        // meshEngine first. That way the new coordinator's bound meshEngine::isPeerBlocked refers
        // to the new engine.
        deviceTrust = AndroidDeviceTrustService(this, identity)
        // The conversation store and notifier are kept, only reset or unbound; bindUiServices
        // below attaches them to the new engine.
        conversationStore.reset()
        messageNotifier.unbind()
        meshEngine = MeshEngine(this, identity, deviceTrust = deviceTrust)
        circleStateStore = app.renbero.circle.CircleStateStore(
            EncryptedBlobStore(this, "renbero_circle_state_secure"),
            ::resolveCircleRootSigningKey,
        )
        circleIndexEnvelopeStore = app.renbero.circle.CircleIndexEnvelopeStore(
            EncryptedBlobStore(this, "renbero_circle_index_envelopes_secure"))
        bindCircleDispatcher()
        fileTransferManager = FileTransferManager(this, identity, prefs)
        directLanTextDelivery = createDirectLanTextDelivery()
        lanRuntime = createLanRuntime()
        if (prefs.allowLocalNetwork()) {
            lanRuntime.start()
        }
        fileTransferManager.bind(meshEngine, appScope)
        circleGroupFileService = app.renbero.circle.CircleGroupFileService(
            transfers = fileTransferManager,
            messaging = circleMessagingService,
        )
        bindUiServices()
        directLanTextDelivery.resumePending()
    }

    /**
     * Makes the identity moved over from the old phone this phone's identity: local state is wiped
     * as in [panicWipe] and the services are rebuilt around the transferred keys.
     */
    @Synchronized
    fun applySecret(secret: IdentitySecret) {
        // Both methods lock the same monitor, and JVM monitors are reentrant, so the nested
        // panicWipe does not block. Onboarding is then marked done, overriding the false that
        // panicWipe set.
        panicWipe(secret)
        prefs.setOnboardingDone(true)
    }

    /** The mesh engine as the later version's code sees it (MeshNode), on the current identity. */
    fun meshNode(): app.renbero.mesh.MeshNode = app.renbero.mesh.MeshNode(meshEngine, identity)

    /** The pending direct-LAN text queue as the later version's code names it: the built coordinator. */
    fun pendingDirectLanTextQueue(): DirectLanTextDeliveryCoordinator = directLanTextDelivery

    /** The peers the mesh engine sees now, as the later version's code asks for them. */
    fun meshPeers(): List<app.renbero.mesh.PeerInfo> = meshEngine.peers.value

    /** The settings as the later version's code names them: the built app preferences. */
    fun getSettings(): AppPrefs = prefs

    /** Per-peer pins, bookmarks, unread marks and tags; created on first use, kept in its own record journal. */
    val peerStateStore: app.chat.PeerStateStore by lazy {
        // Kotlin's default lazy is synchronized, so concurrent first reads get one instance.
        // panicWipe overwrites its data but never rebuilds it.
        app.chat.PeerStateStore(app.renbero.dedup.SecureBlobStore(
            app.renbero.dedup.RecordJournal(this, "renbero_peer_state.journal", "renbero_peer_state", 8)) { null })
    }

    /** The file service as the later version's code names it: the built transfer manager. */
    fun fileService(): FileTransferManager = fileTransferManager

    /** The transfer manager as the later version's Java code types it (FileTransferService). */
    fun fileTransferService(): app.renbero.transfer.FileTransferService = app.renbero.transfer.FileTransferService(fileTransferManager, contentResolver)

    @Synchronized
    fun setLocalNetworkEnabled(enabled: Boolean) {
        prefs.setAllowLocalNetwork(enabled)
        // The preference is saved first, so the coordinator's isLanAuthenticated already reports
        // false while the runtime stops.
        if (enabled) lanRuntime.start() else lanRuntime.stop()
    }

    /**
     * Called after every build so both listeners follow the newest MeshEngine. The notifier's mute
     * check is bound to that same engine.
     */
    private fun bindUiServices() {
        conversationStore.bind(meshEngine)
        messageNotifier.bind(meshEngine.events, meshEngine::isPeerMuted)
    }

    /**
     * The consent checks read meshEngine at call time. An incoming Circle envelope is dispatched
     * with the current wall-clock time, and its acceptedForAck result goes back to the runtime.
     */
    private fun createLanRuntime(): AndroidLanRuntime = AndroidLanRuntime(
        context = this,
        identityKeys = identity,
        transfers = fileTransferManager,
        onIncomingText = { peerHex, logicalMessageIdHex, timestampMs, text ->
            conversationStore.applyDirectLanIncoming(peerHex, logicalMessageIdHex, timestampMs, text)
        },
        onOutgoingText = { peerHex, logicalMessageIdHex, timestampMs, text ->
            conversationStore.applyDirectLanOutgoing(peerHex, logicalMessageIdHex, timestampMs, text)
        },
        onChatAck = { peerHex, messageIdHex ->
            directLanTextDelivery.onAuthenticatedAck(
                peerHex = peerHex,
                transportMessageId = messageIdHex.hexToBytes(),
            )
            if (::circleMessagingService.isInitialized) {
                // The same ack reaches Circle messaging as hex, after the coordinator has received
                // it as bytes. The isInitialized guard skips this step if the service has not been
                // assigned.
                circleMessagingService.acknowledge(peerHex, messageIdHex)
            }
        },
        onIncomingCircle = { peerHex, _, _, envelopeBytes ->
            circleControlDispatcher.dispatch(peerHex, envelopeBytes, System.currentTimeMillis()).acceptedForAck
        },
        hasChatConsent = { meshEngine.hasActiveTrust(it, TrustCapability.CHAT) },
        hasFilesConsent = { meshEngine.hasActiveTrust(it, TrustCapability.FILES) },
        onAuthenticatedPeer = lanCircleTrustStore::remember,
        onAuthenticatedSession = directLanTextDelivery::onLanAuthenticated,
    )

    /**
     * isLanAuthenticated short-circuits. It returns false until lanRuntime is assigned, while
     * local networking is off, or when the peer has no authenticated session. Scheduled work runs
     * on appScope after delayMs. The mesh send reuses stableMessageId and passes null as its third
     * argument.
     */
    private fun createDirectLanTextDelivery(): DirectLanTextDeliveryCoordinator =
        DirectLanTextDeliveryCoordinator(
            persistPending = { pending ->
                conversationStore.applyDirectLanOutgoing(
                    peerHex = pending.peerHex,
                    messageIdHex = pending.logicalMessageIdHex,
                    timestampMs = pending.timestampMs,
                    text = pending.text,
                )
            },
            markLanWritten = conversationStore::markDirectLanWritten,
            markFallbackQueued = conversationStore::markDirectLanFallbackQueued,
            markDelivered = conversationStore::applyDirectLanAck,
            acknowledgeMeshDelivery = { peerHex, messageId ->
                meshEngine.acknowledgePrivateDeliveryFromAuthenticatedLan(
                    peerHex.hexToBytes(),
                    messageId,
                )
            },
            pendingForPeer = conversationStore::pendingDirectLan,
            isLanAuthenticated = { peerHex ->
                ::lanRuntime.isInitialized &&
                    prefs.allowLocalNetwork() &&
                    lanRuntime.hasAuthenticatedSession(peerHex)
            },
            isPeerBlocked = meshEngine::isPeerBlocked,
            hasChatConsent = { peerHex ->
                meshEngine.hasActiveTrust(peerHex, TrustCapability.CHAT)
            },
            // The LAN runtime is created after this coordinator, so it is looked up on each send.
            sendLan = { peerHex, messageId, timestampMs, text ->
                lanRuntime.sendText(peerHex, messageId, timestampMs, text)
            },
            sendMesh = { peerHex, text, stableMessageId ->
                meshEngine.sendPrivateMessage(
                    peerHex.hexToBytes(),
                    text,
                    null,
                    stableMessageId,
                )
            },
            schedule = { delayMs, work -> appScope.launch { delay(delayMs); work() } },
        )

    /**
     * Resolves a Circle root signing key from the mesh, falling back to the LAN-pinned trust store.
     */
    private fun resolveCircleRootSigningKey(rootId: app.renbero.shared.circle.CircleRootId): ByteArray? =
        meshEngine.resolveCircleRootSigningKey(rootId) ?: lanCircleTrustStore.resolve(rootId)

    /**
     * Builds the Circle inbox, content, delivery and invite stores, the dispatcher, and the
     * enrollment and messaging services, and hooks them into the current meshEngine. It must run
     * after each new circleStateStore, because the content store binds
     * circleStateStore::openContentEnvelope to that instance.
     */
    private fun bindCircleDispatcher() {
        val inbox = app.renbero.circle.CircleControlInboxStore(
            EncryptedBlobStore(this, "renbero_circle_control_pending_secure"),
        ).also { circleControlInboxStore = it }
        val contentStore = app.renbero.circle.CircleContentEnvelopeStore(
            EncryptedBlobStore(this, "renbero_circle_content_envelopes_secure"),
            circleStateStore::openContentEnvelope,
        ).also { circleContentEnvelopeStore = it }
        val deliveryTracker = app.renbero.circle.CircleDeliveryTracker(
            EncryptedBlobStore(this, "renbero_circle_delivery_secure"),
        ).also { circleDeliveryTracker = it }
        activeCircleInviteStore = app.renbero.circle.ActiveCircleInviteStore(
            EncryptedBlobStore(this, "renbero_active_circle_invites_secure"),
        )
        circleControlDispatcher = app.renbero.circle.CircleControlDispatcher(
            circleStateStore, circleIndexEnvelopeStore, inbox, identity, contentStore,
        )
        // Mesh-delivered control envelopes take the same dispatch path as LAN ones. The engine
        // learns only whether the envelope was accepted for acknowledgement.
        meshEngine.bindCircleControlHandler { sender, envelope, now ->
            circleControlDispatcher.dispatch(sender, envelope, now).acceptedForAck
        }
        circleEnrollmentService = app.renbero.circle.CircleEnrollmentService(
            identity,
            meshEngine,
            circleStateStore,
            circleControlDispatcher,
            inbox,
            deliveryTracker,
            activeCircleInviteStore,
        )
        // Discovery offers and epoch-key recovery requests are both answered by the enrollment
        // service, so it must be built before these two bindings.
        meshEngine.bindCircleDiscoveryOfferProvider(circleEnrollmentService::discoveryOffers)
        circleControlDispatcher.bindEpochKeyRecoveryHandler(circleEnrollmentService::handleEpochKeyRecoveryRequest)
        // Circle envelopes go over LAN only while a LAN runtime exists.
        circleMessagingService = app.renbero.circle.CircleMessagingService(
            identity,
            meshEngine,
            circleStateStore,
            contentStore,
            deliveryTracker,
            directSender = { peerHex, envelope ->
                if (::lanRuntime.isInitialized) lanRuntime.sendCircle(peerHex, envelope) else false
            },
        ).also { it.bind(appScope) }
    }
}
