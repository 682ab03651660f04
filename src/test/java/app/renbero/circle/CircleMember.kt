package app.renbero.circle

import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.file.FileTransferManager
import app.renbero.file.Sandbox
import app.renbero.mesh.MeshEngine
import app.renbero.prefs.AppPrefs
import app.renbero.mesh.TestPhone
import app.renbero.shared.circle.CircleDevice
import app.renbero.shared.circle.CircleEpochKeyEnvelopeCodec
import app.renbero.shared.circle.CircleTransportCodec
import app.renbero.shared.circle.CircleTransportKind
import app.renbero.shared.circle.CircleId
import app.renbero.shared.circle.CircleManifest
import app.renbero.shared.circle.CircleManifestCodec
import app.renbero.shared.circle.CircleManifestIssuer
import app.renbero.shared.circle.CircleMember as ManifestMember
import app.renbero.shared.circle.CircleRole
import app.renbero.shared.circle.CircleRootId
import app.renbero.shared.trust.DeviceSerial
import app.renbero.store.EncryptedBlobStore
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * One phone of the mesh tests with the circle stores, dispatcher and services built on it under
 * the names and in the order RenbeRoApp.bindCircleDispatcher uses. [restart] builds them again
 * from what was saved.
 */
class CircleMember(name: String, address: String) {
    val phone = TestPhone(name, address)
    val context = phone.context
    val identity: IdentityKeys = phone.identity
    val mesh: MeshEngine = phone.engine
    /**
     * The peer id comes from the static public key, not the signing key.
     */
    val peerHex: String = NoiseCrypto.peerIdFromStatic(identity.staticPublicKey()).hex()
    val rootId = CircleRootId(identity.rootIdentityId())
    /**
     * The first 16 bytes of SHA-256 over a NUL-terminated label, the signing key and the static
     * key, in that order; changing any part gives a new serial.
     */
    val serial = DeviceSerial(
        sha256("RenbeRo device serial v1\u0000".encodeToByteArray() + identity.signingPublicKey() + identity.staticPublicKey())
            .copyOf(16),
    )
    /**
     * Built once, outside restart, so every rebuilt state store resolves roots against the same
     * pinned contacts.
     */
    val lanTrust = LanCircleTrustStore(EncryptedBlobStore(context, "renbero_lan_circle_trust_secure"))
    lateinit var state: CircleStateStore
    lateinit var index: CircleIndexEnvelopeStore
    lateinit var inbox: CircleControlInboxStore
    lateinit var content: CircleContentEnvelopeStore
    lateinit var tracker: CircleDeliveryTracker
    lateinit var invites: ActiveCircleInviteStore
    lateinit var dispatcher: CircleControlDispatcher
    lateinit var enrollment: CircleEnrollmentService
    lateinit var messaging: CircleMessagingService
    /**
     * With a SupervisorJob, one failing child does not cancel the other work sharing this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    // Its own vault directory, as on a phone of its own.
    val transfers = Sandbox(context, name).let { FileTransferManager(it, identity, AppPrefs(it)) }.also { it.bind(mesh, scope) }
    lateinit var groupFiles: CircleGroupFileService

    init {
        // This must stay below scope and transfers: restart reads both, and properties initialise
        // in declaration order.
        restart()
    }

    fun restart() {
        // Each store reopens its encrypted blob by a fixed name, so whatever was committed before
        // a restart is read back.
        state = CircleStateStore(EncryptedBlobStore(context, "renbero_circle_state_secure"), ::resolveRootSigningKey)
        index = CircleIndexEnvelopeStore(EncryptedBlobStore(context, "renbero_circle_index_envelopes_secure"))
        inbox = CircleControlInboxStore(EncryptedBlobStore(context, "renbero_circle_control_pending_secure"))
        // The content store opens envelopes through the state store, so it must be built after
        // state.
        content = CircleContentEnvelopeStore(
            EncryptedBlobStore(context, "renbero_circle_content_envelopes_secure"),
            state::openContentEnvelope,
        )
        tracker = CircleDeliveryTracker(EncryptedBlobStore(context, "renbero_circle_delivery_secure"))
        invites = ActiveCircleInviteStore(EncryptedBlobStore(context, "renbero_active_circle_invites_secure"))
        dispatcher = CircleControlDispatcher(state, index, inbox, identity, content)
        // Rebinding replaces the previous handler; a frame is acknowledged only when its dispatch
        // result is accepted for ack.
        mesh.bindCircleControlHandler { sender, envelope, now -> dispatcher.dispatch(sender, envelope, now).acceptedForAck }
        enrollment = CircleEnrollmentService(identity, mesh, state, dispatcher, inbox, tracker, invites)
        mesh.bindCircleDiscoveryOfferProvider(enrollment::discoveryOffers)
        // Recovery requests go to enrollment, which is built after the dispatcher, so this binding
        // comes last.
        dispatcher.bindEpochKeyRecoveryHandler(enrollment::handleEpochKeyRecoveryRequest)
        // No LAN runtime here: circle envelopes take the mesh.
        if (::messaging.isInitialized) messaging.unbind()
        messaging = CircleMessagingService(identity, mesh, state, content, tracker).also { it.bind(scope) }
        groupFiles = CircleGroupFileService(transfers = transfers, messaging = messaging)
    }

    fun dispose() {
        messaging.unbind()
        transfers.unbind()
        phone.dispose()
    }

    /** What the LAN runtime records once it has verified this contact. */
    fun meets(other: CircleMember): Boolean =
        lanTrust.remember(other.peerHex, other.identity.signingPublicKey(), other.identity.staticPublicKey())

    // As RenbeRoApp resolves Circle root keys: the mesh engine, then the LAN-pinned contacts.
    private fun resolveRootSigningKey(root: CircleRootId): ByteArray? =
        mesh.resolveCircleRootSigningKey(root) ?: lanTrust.resolve(root)

    /** Issues the next manifest of [circleId] (or the first) and commits it with a fresh epoch key. */
    fun issueEpoch(circleId: CircleId, members: List<ManifestMember>, nowMs: Long): CircleManifest {
        val current = state.currentManifest(circleId)
        val manifest = CircleManifestIssuer.issue(
            CircleManifest(
                circleId,
                (current?.epoch ?: 0L) + 1L,
                current?.let { sha256(CircleManifestCodec.encode(it)) } ?: ByteArray(32),
                nowMs,
                rootId,
                members.sortedBy { it.rootIdentityId.copyBytes().hex() },
                ByteArray(0),
            ),
            identity::signWithIdentity,
        )
        // The owner seals a fresh 32-byte epoch key to its own static key so it can open it again.
        val envelope = CircleEpochKeyCrypto.seal(
            circleId, manifest.epoch, serial, sha256(CircleManifestCodec.encode(manifest)), rootId,
            identity.staticPublicKey(), NoiseCrypto.secureRandomBytes(32), identity::signWithIdentity,
        )
        val committed = if (current == null) {
            state.commitInitialCircle(manifest, envelope, rootId, identity.staticPrivateKey())
        } else {
            state.commitManifestWithEpochKey(manifest, envelope, rootId, identity.staticPrivateKey())
        }
        // A refused commit fails the test at once instead of returning a manifest the state does
        // not hold.
        check(committed)
        return manifest
    }

    /** The epoch key of [manifest], sealed by this owner to [to]'s device, as a transport frame. */
    fun keyFrameFor(to: CircleMember, manifest: CircleManifest): ByteArray {
        // Re-seals the owner's stored epoch key to the recipient's serial and static key; the key
        // must already be committed, or the !! throws.
        val envelope = CircleEpochKeyCrypto.seal(
            manifest.circleId, manifest.epoch, to.serial, sha256(CircleManifestCodec.encode(manifest)), rootId,
            to.identity.staticPublicKey(), state.epochKey(manifest.circleId, manifest.epoch)!!, identity::signWithIdentity,
        )
        return frame(CircleTransportKind.EPOCH_KEY, CircleEpochKeyEnvelopeCodec.encode(envelope))
    }

    /**
     * A member whose only device is this phone.
     */
    fun asMember(role: CircleRole): ManifestMember = ManifestMember(
        rootId, role, 1L,
        listOf(CircleDevice(serial, identity.signingPublicKey(), identity.staticPublicKey())),
    )


    companion object {
        fun sha256(value: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(value)
        fun frame(kind: CircleTransportKind, objectBytes: ByteArray): ByteArray =
            CircleTransportCodec.encode(CircleTransportCodec.create(kind, objectBytes)!!)
        fun manifestFrame(manifest: CircleManifest): ByteArray =
            frame(CircleTransportKind.MANIFEST, CircleManifestCodec.encode(manifest))
        // Two lowercase hex digits per byte, the form peerHex and inbox ids are compared in.
        fun ByteArray.hex(): String = joinToString("") { "%02x".format(it) }
    }
}
