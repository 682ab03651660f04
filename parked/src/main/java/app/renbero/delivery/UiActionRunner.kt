/*
 * Runs one of many UI actions from a single no-argument callable, chosen by caseId, so a screen
 * can keep one object per button or gesture and call it later. Six untyped slots carry each
 * action's inputs, and every branch casts them to its own types, so a caller must put matching
 * values in the right slots or the cast throws ClassCastException. The secondary constructors fix
 * the case number and put typed arguments into their slots. Case 0 returns a Boolean from the
 * delivery ledger. Case 5 runs a full circle join approval: it signs a new manifest and receipt,
 * commits them, and sends frames and epoch keys to each remote device. The other branches update
 * Compose state, start services or coroutines, or request permissions, and return Unit.
 */
package app.renbero.delivery

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import app.renbero.RenbeRoApp
import app.renbero.circle.ActiveCircleInviteStatus
import app.renbero.circle.CircleEnrollmentResult
import app.renbero.circle.CircleJoinCommitResult
import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.mesh.MeshNode
import app.renbero.shared.chat.ChatActionKind
import app.renbero.shared.circle.CircleRole
import app.renbero.shared.circle.CircleTransportKind
import app.renbero.shared.delivery.PersonDeliveryAttemptStatus
import app.renbero.shared.delivery.PersonDeliveryJournalHealth
import app.renbero.shared.delivery.PersonDeliveryKind
import app.renbero.shared.delivery.PersonDeliveryLedgerStatus
import app.renbero.shared.trust.TrustCapability
import app.renbero.shared.trust.TrustRequestOutcome
import app.renbero.ui.screens.decodeMessageId
import app.renbero.ui.screens.startDiscovery
import app.circle.CircleCodec
import circles.CircleJoinReceipt
import app.circle.CircleManifest
import app.circle.envelope.CircleDeliveryTracker
import circlesync.EpochKeySealer
import app.circle.envelope.PendingRequest
import clipboard.ClipboardAccess
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.chat.ChatMessage
import app.chat.ResolvedChatMessage
import pairing.PairingCode
import pairing.ScannedContact
import app.renbero.internal.MeshServiceController
import app.renbero.speech.LocalSpeechEngine
import app.renbero.speech.VoiceRecordingSession
import app.galrabex.AttemptSelector
import sync.RemoteClient
import system.DeviceCapabilities
import system.ShareIntents
import trustcore.TrustDefaults
import uikit.copyPairingCode
import uikit.enrollmentResultTextRes
import uikit.prepareSpeechEngine
import uikit.runRefresh
import uikit.trustOutcomeText
import validation.JoinRequestVerifier

/**
 * Needed because every slot is cast to a generic type such as MutableState<Boolean> or a function
 * type, and these casts cannot be checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
class UiActionRunner(
    val subject: Any?,
    val holder: Any?,
    val label: Any?,
    val source: Any?,
    val owner: Any?,
    val caseId: Int,
) : () -> Any? {

    /**
     * Builds case 13. meshNode goes to subject, context to holder, peerId to label, onDone to
     * source and message to owner, matching the casts in that branch.
     */
    constructor(
        meshNode: MeshNode,
        peerId: String,
        context: Context,
        onDone: () -> Unit,
        message: MutableState<String?>,
    ) : this(meshNode, context, peerId, onDone, message, 13)

    /**
     * Builds case 17. meshNode goes to subject, context to holder, name to label, the scanned
     * contact state to source and message to owner.
     */
    constructor(
        name: String,
        meshNode: MeshNode,
        context: Context,
        scanned: MutableState<ScannedContact?>,
        message: MutableState<String?>,
    ) : this(meshNode, context, name, scanned, message, 17)

    /**
     * Builds case 8. messages goes to subject, onDone to holder, peerId to label, visible to
     * source and app to owner.
     */
    constructor(
        messages: List<ChatMessage>,
        onDone: () -> Unit,
        visible: MutableState<Boolean>,
        app: RenbeRoApp,
        peerId: String,
    ) : this(messages, onDone, peerId, visible, app, 8)

    /**
     * Only case 0 returns its own value. Every other listed case falls through to Unit, and any
     * caseId outside 0..22 runs the voice recording branch.
     */
    override fun invoke(): Any? {
        when (caseId) {
            0 -> {
                // Case 0 moves a delivery attempt to the status held in owner. It returns true
                // when the ledger already shows that status or accepts the new event, and false
                // otherwise, including when the journal is not HEALTHY.
                val ledger = subject as DeliveryLedger
                if (ledger.health == PersonDeliveryJournalHealth.HEALTHY) {
                    val planned = PersonDeliveryAttemptStatus.PLANNED
                    val status = owner as PersonDeliveryAttemptStatus
                    // A request for PLANNED is never recorded here and gives false.
                    if (status != planned) {
                        val kind = holder as PersonDeliveryKind
                        // If the kind, target or route cannot be normalized, the result is false
                        // before the ledger is read.
                        val target = DeliveryLedger.normalizeTarget(kind, label as String) ?: return false
                        val route = DeliveryLedger.normalizeRoute(source as String) ?: return false
                        val events = ledger.eventsFor(kind, target)
                        // State derived from the stored events takes priority. The cached states
                        // map is used only when no events give a state.
                        val state = AttemptSelector.latestState(events)
                            ?: ledger.states[Pair(kind, target)]
                            ?: return false
                        val attempts = state.attempts
                        // Once the state is acknowledged, nothing new is recorded. Only ACCEPTED
                        // on the route of the acknowledged attempt counts as success, and every
                        // other call gives false.
                        if (state.status == PersonDeliveryLedgerStatus.ACKNOWLEDGED) {
                            val acknowledged = attempts.firstOrNull { it.number == state.acknowledgedAttempt }
                            if (status == PersonDeliveryAttemptStatus.ACCEPTED && acknowledged?.route == route) {
                                return true
                            }
                        } else {
                            // Only the newest attempt is checked. If its route differs from the
                            // requested one, the result is false.
                            val latest = attempts.lastOrNull()
                            if (latest != null && latest.route == route) {
                                // Asking again for the status the attempt already has succeeds
                                // without writing a duplicate event.
                                if (latest.status == status) return true
                                // Only an attempt that is still PLANNED or ACCEPTED may move to a
                                // new status. Any other current status gives false.
                                if (latest.status in setOf(planned, PersonDeliveryAttemptStatus.ACCEPTED)) {
                                    // The newest revision for the attempt is copied with the new
                                    // status and revision plus one. For example, attempt 2 at
                                    // revision 3 is recorded as revision 4, and the ledger's
                                    // answer is returned.
                                    val latestEvent = events
                                        .filter { it.attemptNumber == latest.number }
                                        .maxByOrNull { it.revision }
                                    if (latestEvent != null) {
                                        return ledger.record(
                                            PersonDeliveryAttemptEvent.copyWithRevision(
                                                latestEvent,
                                                latestEvent.revision + 1,
                                                status,
                                            ),
                                            emptyList(),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // Also reached when the latest attempt has no matching event to copy.
                return false
            }
            // Case 1 applies the display name to the mesh node whether or not permissions are
            // held. The service starts only with mesh permissions. Without them, the launcher asks
            // for them and nothing else happens. The log line goes in at index 0, so the newest
            // entry comes first.
            1 -> {
                (source as MutableState<MeshNode>).value.applyDisplayName((owner as MutableState<String>).value)
                val context = subject as Context
                if (DeviceCapabilities.hasMeshPermissions(context)) {
                    MeshServiceController.startMeshService(context)
                    (holder as MutableList<String>).add(0, "Mesh FGS start requested")
                } else {
                    val permissions = DeviceCapabilities.meshPermissions()
                    (label as ActivityResultLauncher<Array<String>>).launch(permissions)
                }
            }
            // Case 2 sets the busy flag before the coroutine starts, so a second call made while a
            // refresh is pending does nothing. The flag is handed to runRefresh, and this branch
            // never clears it.
            2 -> {
                val busy = holder as MutableState<Boolean>
                if (!busy.value) {
                    busy.value = true
                    val first = source as MutableState<Any?>
                    val second = owner as MutableState<Any?>
                    val client = label as RemoteClient
                    (subject as CoroutineScope).launch {
                        runRefresh(client, first, second, busy)
                    }
                }
            }
            3 -> {
                // The drag offset is stored in pixels and converted to dp with the screen density.
                // For example, 156px at density 3 is 52dp.
                val offset = source as MutableFloatState
                val dragged = with(subject as Density) { offset.floatValue.toDp() }
                // A drag of at least 52dp hands the message to the callback.
                if (dragged >= 52.dp && abs(dragged.value) > abs(0.0f) * 1.2f) {
                    (owner as MutableState<Boolean>).value = false
                    val message = label as ChatMessage
                    (holder as (ChatMessage) -> Unit)(message)
                }
                // The offset snaps back to zero whether or not the drag was long enough.
                offset.floatValue = 0.0f
            }
            // Case 4 resets the pairing screen state (flag on, two states cleared, text emptied)
            // before starting a pairing session stamped with the current time.
            4 -> {
                (holder as MutableState<Boolean>).value = true
                (label as MutableState<Any?>).value = null
                (source as MutableState<String>).value = ""
                (owner as MutableState<Any?>).value = null
                val meshNode = (subject as RenbeRoApp).meshNode()
                meshNode.startPairingSession(System.currentTimeMillis())
            }
            5 -> {
                // Case 5 approves a pending circle join request. The labelled run lets each early
                // exit produce an enrollment result without leaving invoke, so the result text and
                // refresh counter below are always updated.
                val service = (subject as RenbeRoApp).circleService()
                val requestId = (holder as PendingRequest).requestId
                val now = System.currentTimeMillis()
                val inviteStore = service.inviteStore
                val identityKeys = service.identityKeys
                // The request is found by id among those still pending at now. An unknown or no
                // longer pending id gives NO_PENDING_REQUEST.
                val pending = service.pendingRequests(now).firstOrNull { it.requestId == requestId }
                val result = run enrollment@{
                    if (pending == null) return@enrollment CircleEnrollmentResult.NO_PENDING_REQUEST
                    val offer = pending.offer
                    val stateStore = service.stateStore
                    val manifest = stateStore.manifest(offer.circleId)
                        ?: return@enrollment CircleEnrollmentResult.NO_PENDING_REQUEST
                    val localIdentity = service.localIdentity()
                    // The approver must be a member of the current manifest with the OWNER or
                    // ADMIN role.
                    val approver = manifest.memberFor(localIdentity)
                        ?: return@enrollment CircleEnrollmentResult.UNAUTHORIZED
                    if (approver.role !in setOf(CircleRole.OWNER, CircleRole.ADMIN)) {
                        return@enrollment CircleEnrollmentResult.UNAUTHORIZED
                    }
                    val joinRequest = pending.request
                    // Only an owner may approve a request for the admin role.
                    if (joinRequest.role == CircleRole.ADMIN && approver.role != CircleRole.OWNER) {
                        return@enrollment CircleEnrollmentResult.UNAUTHORIZED
                    }
                    // The verifier checks the request against the manifest and offer with SHA-256
                    // and Ed25519. It returns the member to add, or null, which is reported as
                    // NO_PENDING_REQUEST.
                    val member = JoinRequestVerifier(service::sha256, Ed25519Keys::verify)
                        .verifiedMember(manifest, offer, joinRequest, now)
                        ?: return@enrollment CircleEnrollmentResult.NO_PENDING_REQUEST
                    // The new manifest links to the old one by the hash of its encoding and moves
                    // the epoch up by one, for example from 4 to 5.
                    val nextEpoch = manifest.epoch + 1L
                    val previousHash = service.sha256(CircleCodec.encodeManifest(manifest))
                    // Members are sorted by identity text, so the signed manifest has the same
                    // order no matter where the new member would have been added.
                    val members = (manifest.members + member).sortedWith(compareBy { it.identity.toString() })
                    val circleId = manifest.circleId
                    val nextManifest = CircleCodec.signManifest(
                        CircleManifest(circleId, nextEpoch, previousHash, now, localIdentity, members, ByteArray(0)),
                        identityKeys::signWithIdentity,
                    )
                    val localDeviceId = service.localDeviceId()
                    // This check runs after the manifest is built but before any hashing of the
                    // receipt or commit. An approver whose devices do not include this device is
                    // refused, and nothing is stored.
                    if (!approver.devices.any { it.deviceId == localDeviceId }) {
                        return@enrollment CircleEnrollmentResult.UNAUTHORIZED
                    }

                    // The receipt binds the hashes of the offer, the request and the new manifest,
                    // so it cannot be replayed against a different manifest.
                    val offerHash = service.sha256(CircleCodec.encodeOffer(offer))
                    val requestHash = service.sha256(CircleCodec.encodeRequest(joinRequest))
                    val manifestHash = service.sha256(CircleCodec.encodeManifest(nextManifest))
                    // first() throws if the verified member lists no devices. The receipt names
                    // only that first device.
                    val memberDevice = member.devices.first().deviceId
                    val memberIdentity = member.identity
                    val memberRole = member.role
                    val unsignedReceipt = CircleJoinReceipt(
                        circleId, offerHash, requestHash, manifestHash, memberIdentity, memberDevice, memberRole,
                        now, localIdentity, localDeviceId, ByteArray(0),
                    )
                    val signer = identityKeys::signWithIdentity
                    // The receipt is signed over its encoding without the signature, so the
                    // placeholder must still be empty. Ed25519 signatures are always 64 bytes, and
                    // any other length stops the action with an exception.
                    require(unsignedReceipt.signature.copyOf().isEmpty())
                    val signature = signer(CircleCodec.encodeReceipt(unsignedReceipt, false))
                    require(signature.size == 64)
                    // The signed receipt is rebuilt from the unsigned one's fields with the
                    // signature added.
                    val receipt = CircleJoinReceipt(
                        circleId, unsignedReceipt.offerHash(), unsignedReceipt.requestHash(),
                        unsignedReceipt.manifestHash(), memberIdentity, memberDevice, memberRole,
                        now, localIdentity, localDeviceId, signature,
                    )

                    // All three frames are built before the commit. If any cannot be framed, the
                    // approval stops with STORAGE_UNAVAILABLE and no state is changed.
                    val receiptFrame = CircleCodec.frame(
                        CircleTransportKind.JOIN_RECEIPT,
                        CircleCodec.encodeSignedReceipt(receipt),
                    )?.let { CircleCodec.encodeFrame(it) }
                        ?: return@enrollment CircleEnrollmentResult.STORAGE_UNAVAILABLE
                    val manifestKind = CircleTransportKind.MANIFEST
                    val previousManifestFrame = CircleCodec.frame(manifestKind, CircleCodec.encodeManifest(manifest))
                        ?.let { CircleCodec.encodeFrame(it) }
                        ?: return@enrollment CircleEnrollmentResult.STORAGE_UNAVAILABLE
                    val nextManifestFrame = CircleCodec.frame(manifestKind, CircleCodec.encodeManifest(nextManifest))
                        ?.let { CircleCodec.encodeFrame(it) }
                        ?: return@enrollment CircleEnrollmentResult.STORAGE_UNAVAILABLE

                    // A fresh 32-byte epoch key is made for the new epoch and shared with every
                    // device in the manifest.
                    val epochKey = NoiseCrypto.secureRandomBytes(32)
                    val nextCircleId = nextManifest.circleId
                    // The fresh epoch key is wiped on every way out.
                    try {
                        // This device's own copy of the epoch key is sealed to its static public
                        // key and stored with the commit.
                        val ownEnvelope = EpochKeySealer.seal(
                            nextCircleId, nextManifest.epoch, localDeviceId,
                            service.sha256(CircleCodec.encodeManifest(nextManifest)), localIdentity,
                            identityKeys.staticPublicKey(), epochKey, identityKeys::signWithIdentity,
                        )
                        val privateKey = identityKeys.staticPrivateKey()
                        // The private key copy is zeroed whether commitJoin returns or throws.
                        val commit = try {
                            stateStore.commitJoin(
                                offer, joinRequest, receipt, nextManifest, ownEnvelope, localIdentity, privateKey, now,
                            )
                        } finally {
                            privateKey.fill(0)
                        }
                        // REPLAYED is handled like ALLOWED, so approving the same join again still
                        // runs the steps below. Any other failure maps to STORAGE_UNAVAILABLE or
                        // NO_PENDING_REQUEST.
                        if (commit !in setOf(CircleJoinCommitResult.ALLOWED, CircleJoinCommitResult.REPLAYED)) {
                            return@enrollment if (commit == CircleJoinCommitResult.STORAGE_UNAVAILABLE) {
                                CircleEnrollmentResult.STORAGE_UNAVAILABLE
                            } else {
                                CircleEnrollmentResult.NO_PENDING_REQUEST
                            }
                        }
                        // Only after a successful commit are the invite marked consumed, the new
                        // epoch recorded, and the cached offer and request removed.
                        inviteStore.updateStatus(pending.requestId, ActiveCircleInviteStatus.CONSUMED)
                        inviteStore.recordEpoch(nextCircleId, nextManifest.epoch)
                        service.requestCache.removeAll(setOf(pending.offerKey, pending.requestKey))
                        // Each remote device receives, in this order, the old manifest, the offer,
                        // the request, the receipt and the new manifest.
                        val frames = listOf(
                            previousManifestFrame, pending.offerFrame, pending.requestFrame, receiptFrame,
                            nextManifestFrame,
                        )
                        val nextManifestHash = service.sha256(CircleCodec.encodeManifest(nextManifest))
                        // A failed send or enqueue does not stop the loop. It only changes the
                        // final result to DELIVERY_PARTIAL, and the commit stays in place.
                        var delivered = true
                        for (circleMember in nextManifest.members) {
                            for (device in circleMember.devices) {
                                // Only this device is skipped, so the newly added member's devices
                                // also get the frames and a key envelope.
                                if (device.deviceId == localDeviceId) continue
                                val envelope = EpochKeySealer.seal(
                                    nextCircleId, nextManifest.epoch, device.deviceId, nextManifestHash,
                                    localIdentity, device.staticKey(), epochKey, identityKeys::signWithIdentity,
                                )
                                // If an epoch key cannot be framed, the loop ends here with
                                // STORAGE_UNAVAILABLE. Devices handled earlier have already been
                                // sent their frames.
                                val keyFrame = CircleCodec.frame(
                                    CircleTransportKind.EPOCH_KEY,
                                    CircleCodec.encodeEpochKey(envelope),
                                )?.let { CircleCodec.encodeFrame(it) }
                                    ?: return@enrollment CircleEnrollmentResult.STORAGE_UNAVAILABLE
                                // The outbox key is the peer id in lowercase hex, two digits per
                                // byte. For example, bytes 0x0a, 0xff become "0aff".
                                val peerId = NoiseCrypto.peerIdFromStatic(device.staticKey())
                                for (frame in frames) {
                                    if (!service.meshNode.sendToPeer(peerId, frame)) {
                                        delivered = false
                                    }
                                }
                                // The epoch key is not sent directly. It is sealed for the peer
                                // and queued in the outbox under the circle and epoch, and a null
                                // seal or a refused enqueue counts as partial delivery.
                                val sealed = service.meshNode.sealForPeer(peerId, device.staticKey(), keyFrame)
                                if (sealed == null || !CircleDeliveryTracker.enqueue(
                                        service.outbox, nextCircleId, nextManifest.epoch,
                                        peerId.joinToString("") { "%02x".format(it) }, sealed,
                                    )
                                ) {
                                    delivered = false
                                }
                            }
                        }
                        if (delivered) CircleEnrollmentResult.APPROVED else CircleEnrollmentResult.DELIVERY_PARTIAL
                    } finally {
                        epochKey.fill(0)
                    }
                }
                // The outcome is shown as a string, and the refresh counter is raised for every
                // outcome, including early exits.
                val messageRes = enrollmentResultTextRes(result)
                (source as MutableState<String?>).value = (label as Context).getString(messageRes)
                val refresh = owner as MutableIntState
                refresh.intValue = refresh.intValue + 1
            }
            // Case 6 starts QR pairing and switches the two screen flags. The camera permission is
            // requested only while the owner flag is false.
            6 -> {
                (subject as RenbeRoApp).meshNode().startQrPairing()
                (label as MutableState<Boolean>).value = false
                (source as MutableState<Boolean>).value = true
                if (!(owner as MutableState<Boolean>).value) {
                    (holder as ActivityResultLauncher<String>).launch("android.permission.CAMERA")
                }
            }
            // Case 7 hides the dialog. An empty list shows a message instead of replacing the
            // current items.
            7 -> {
                (label as MutableState<Boolean>).value = false
                val items = subject as List<Any?>
                if (items.isEmpty()) {
                    (source as MutableState<String?>).value = (holder as Context).getString(2131820765)
                } else {
                    (owner as MutableState<List<Any?>>).value = items
                }
            }
            // Case 8 hides the view, then marks the conversation read up to the last message's
            // remote id. If there are no messages or that message has no remote id, marking is
            // skipped, but onDone is always called.
            8 -> {
                (source as MutableState<Boolean>).value = false
                val message = (subject as List<ChatMessage>).lastOrNull()
                if (message != null) {
                    val remoteId = message.remoteId
                    if (remoteId != null) {
                        (owner as RenbeRoApp).readState().markReadUpTo(label as String, remoteId)
                    }
                }
                (holder as () -> Unit)()
            }
            // Case 9 copies the selected messages as text. Deleted messages are left out and
            // edited ones use their new text. For example, "a", a deleted message and "b" edited
            // to "c" give "a\nc". The selection is then cleared.
            9 -> {
                (label as MutableState<Boolean>).value = false
                val resolved = source as Map<String, ResolvedChatMessage>
                val texts = (subject as ArrayList<ChatMessage>).mapNotNull { message ->
                    val edit = resolved[message.id]
                    if (edit != null && edit.isDeleted) {
                        null
                    } else if (edit != null) {
                        edit.text
                    } else {
                        message.text
                    }
                }
                val joined = texts.joinToString("\n")
                val clipboard = (holder as Context).getSystemService("clipboard") as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("RenbeRo messages", joined))
                (owner as MutableState<Set<String>>).value = emptySet()
            }
            // Case 10 uses first(), which throws on an empty selection. Only the first selected
            // message's id is stored, and the other states are reset.
            10 -> {
                val id = (subject as ArrayList<ChatMessage>).first().id
                (holder as MutableState<String?>).value = id
                (label as MutableState<Any?>).value = null
                (source as MutableState<Boolean>).value = false
                (owner as MutableState<Set<String>>).value = emptySet()
            }
            // Case 11 runs the callback before storing the message id and clearing the other state
            // and the selection.
            11 -> {
                (subject as () -> Unit)()
                (label as MutableState<String?>).value = (holder as ChatMessage).id
                (source as MutableState<Any?>).value = null
                (owner as MutableState<Set<String>>).value = emptySet()
            }
            // Case 12 copies one message, using the resolved text when it exists and the original
            // text otherwise, then clears the selection.
            12 -> {
                (subject as () -> Unit)()
                val clipboard = (holder as Context).getSystemService("clipboard") as ClipboardManager
                val text = (label as ResolvedChatMessage?)?.text ?: (source as ChatMessage).text
                clipboard.setPrimaryClip(ClipData.newPlainText("RenbeRo message", text))
                (owner as MutableState<Set<String>>).value = emptySet()
            }
            // Case 13: a FAILED request only calls onDone and shows no text. NEEDS_CONFIRMATION
            // shows text and calls onDone. Every other outcome shows text and leaves the caller
            // open.
            13 -> {
                val capabilities = TrustDefaults.capabilities
                val outcome = (subject as MeshNode).requestTrust(label as String, capabilities)
                val onDone = source as () -> Unit
                if (outcome != TrustRequestOutcome.FAILED) {
                    (owner as MutableState<String?>).value = trustOutcomeText(holder as Context, outcome)
                    if (outcome == TrustRequestOutcome.NEEDS_CONFIRMATION) {
                        onDone()
                    }
                } else {
                    onDone()
                }
            }
            // Case 14 clears the subject state first. runCatching covers only reading the chooser
            // title and building the intent. startActivity runs in onSuccess, outside that block.
            14 -> {
                val context = holder as Context
                val peerId = label as String
                val items = source as List<Any?>
                (subject as MutableState<Any?>).value = null
                val outcome = runCatching {
                    val chooserTitle = context.getString(2131820763)
                    ShareIntents.create(context, peerId, items, chooserTitle)
                }
                outcome.onSuccess { context.startActivity(it) }
                val failure = outcome.exceptionOrNull()
                if (failure != null) {
                    // A failure with no message gets a fallback string, which is then formatted
                    // into the error text shown to the user.
                    val message = failure.message ?: context.getString(2131821181)
                    (owner as MutableState<String?>).value = context.getString(2131820766, message)
                }
            }
            // Case 15: a result of 0 is PackageManager.PERMISSION_GRANTED. Discovery starts only
            // with coarse location, and otherwise both location permissions are requested
            // together.
            15 -> {
                val context = subject as Context
                if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                    startDiscovery(
                        context,
                        label as MutableState<Boolean>,
                        source as MutableState<Boolean>,
                        owner as MutableState<Boolean>,
                    )
                } else {
                    val permissions = arrayOf(
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION",
                    )
                    (holder as ActivityResultLauncher<Array<String>>).launch(permissions)
                }
            }
            // Case 16 asks for delete-for-everyone on each selected message. Messages whose remote
            // id does not decode, or whose send returns false, are collected in selection order
            // and become the new selection.
            16 -> {
                val failed = LinkedHashSet<String>()
                for (message in subject as ArrayList<ChatMessage>) {
                    val messageId = decodeMessageId(message.remoteId)
                    if (messageId != null) {
                        val kind = ChatActionKind.DELETE_FOR_EVERYONE
                        if ((holder as RenbeRoApp).sendChatAction(label as String, messageId, kind, ByteArray(0))) {
                            continue
                        }
                    }
                    failed.add(message.id)
                }
                (source as MutableState<Set<String>>).value = failed
                (owner as MutableState<Boolean>).value = false
            }
            // Case 17: requireNotNull throws if no contact has been scanned. A blank name falls
            // back to the scanned display name.
            17 -> {
                val scanned = requireNotNull((source as MutableState<ScannedContact?>).value)
                val name = label as String
                val displayName = if (name.isBlank()) scanned.displayName else name
                val now = System.currentTimeMillis()
                // The result text is chosen by enum ordinal, so reordering the result enum changes
                // which message appears. Ordinals above 9 throw.
                val messageRes = when (
                    (subject as MeshNode).addContact(now, displayName, scanned.peerId, scanned.publicKey).ordinal
                ) {
                    0 -> 2131821421
                    1 -> 2131821400
                    2 -> 2131821422
                    3 -> 2131821403
                    4 -> 2131821404
                    5 -> 2131821397
                    6 -> 2131821410
                    7 -> 2131821413
                    8 -> 2131821386
                    9 -> 2131821419
                    else -> throw NoWhenBranchMatchedException()
                }
                (owner as MutableState<String?>).value = (holder as Context).getString(messageRes)
            }
            // Case 18: the copy runs in a coroutine, and the confirmation text is set at once,
            // before the copy has finished.
            18 -> {
                val pairingCode = source as PairingCode
                val clipboard = label as ClipboardAccess
                (subject as CoroutineScope).launch {
                    copyPairingCode(clipboard, pairingCode)
                }
                (owner as MutableState<String?>).value = (holder as Context).getString(2131821389)
            }
            // Case 19 resets the scanner state and requests the camera permission only while the
            // owner flag is false.
            19 -> {
                (holder as MutableState<Boolean>).value = true
                (label as MutableState<Any?>).value = null
                (source as MutableState<Any?>).value = null
                if (!(owner as MutableState<Boolean>).value) {
                    (subject as ActivityResultLauncher<String>).launch("android.permission.CAMERA")
                }
            }
            // Case 20 builds a plain-text support report. A null release or model becomes an empty
            // string. Counters are sorted by key so the report order is stable.
            20 -> {
                val release = Build.VERSION.RELEASE
                val androidVersion = release ?: ""
                val sdk = Build.VERSION.SDK_INT
                val model = Build.MODEL
                val device = model ?: ""
                val context = subject as Context
                val bluetoothOn = DeviceCapabilities.isBluetoothEnabled(context)
                val localNetworkOn = (label as MutableState<Boolean>).value
                val meshRunning = (source as MutableState<Boolean>).value
                val counters = (holder as RenbeRoApp).meshNode().counters.snapshot()
                val builder = StringBuilder("ChatOffline support report\napp: 1.0.0-beta3 (12)\n")
                builder.append("android: $androidVersion (SDK $sdk)")
                builder.append('\n')
                builder.append("device: ".plus(device))
                builder.append('\n')
                builder.append("bluetooth: ".plus(if (bluetoothOn) "on" else "off"))
                builder.append('\n')
                builder.append("local network: ".plus(if (localNetworkOn) "on" else "off"))
                builder.append('\n')
                builder.append("mesh: ".plus(if (meshRunning) "running" else "stopped"))
                builder.append("\ncounters:\n")
                for ((key, value) in counters.toSortedMap()) {
                    builder.append("  $key: $value")
                    builder.append('\n')
                }
                val report = builder.append("no message content, contacts or identifiers are included\n").toString()
                // If the clipboard service is unavailable, nothing is copied, yet the owner flag
                // is still set to true.
                context.getSystemService(ClipboardManager::class.java)
                    ?.setPrimaryClip(ClipData.newPlainText("ChatOffline support report", report))
                (owner as MutableState<Boolean>).value = true
            }
            // Case 21 prepares the speech engine in a coroutine, passing the ready, error and
            // loading states for it to update.
            21 -> {
                val engine = source as LocalSpeechEngine
                val loading = owner as MutableState<Boolean>
                val ready = holder as MutableState<Boolean>
                val error = label as MutableState<String?>
                (subject as CoroutineScope).launch {
                    prepareSpeechEngine(ready, error, engine, loading)
                }
            }
            22 -> {
                // Case 22 adds FILES to the capabilities already granted. Because it is a set
                // union, a second request does not duplicate it.
                val capabilities = (source as Set<TrustCapability>) + TrustCapability.FILES
                val outcome = (holder as MeshNode).requestTrustUpgrade(label as String, capabilities)
                (owner as MutableState<String?>).value = trustOutcomeText(subject as Context, outcome)
            }
            else -> {
                // Recording starts only with RECORD_AUDIO granted. Each start raises the attempt
                // counter, and without the permission the launcher asks for it instead.
                if (ContextCompat.checkSelfPermission(subject as Context, "android.permission.RECORD_AUDIO") == 0) {
                    (source as MutableState<Boolean>).value = true
                    (label as VoiceRecordingSession).start()
                    val attempts = owner as MutableIntState
                    attempts.intValue = attempts.intValue + 1
                } else {
                    (holder as ActivityResultLauncher<String>).launch("android.permission.RECORD_AUDIO")
                }
            }
        }
        // Every case except 0 ends here, so callers receive Unit.
        return Unit
    }
}
