/*
 * Takes circle control messages received from peers, applies each one against the state, index and
 * content stores, and parks in a persistent inbox those that cannot apply yet. dispatch decodes
 * the transport envelope and tries it at once through applyImmediate. When the message is queued,
 * dispatch stores it and runs retryPending, which replays the inbox in passes until nothing more
 * applies. First contact with a circle needs several pending messages together, so the enrollment
 * and direct-LAN anchors search the inbox for partners from the same peer. Epoch key requests that
 * pass validation go to the bound recovery handler.
 */
package app.renbero.circle

import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.shared.circle.CircleContentEnvelopeCodec
import app.renbero.shared.circle.CircleEpochKeyEnvelope
import app.renbero.shared.circle.CircleEpochKeyEnvelopeCodec
import app.renbero.shared.circle.CircleEpochKeyRequest
import app.renbero.shared.circle.CircleEpochKeyRequestCodec
import app.renbero.shared.circle.CircleEpochKeyRequestResult
import app.renbero.shared.circle.CircleEpochKeyRequestValidator
import app.renbero.shared.circle.CircleIndexEnvelopeCodec
import app.renbero.shared.circle.CircleInviteCodec
import app.renbero.shared.circle.CircleJoinReceiptCodec
import app.renbero.shared.circle.CircleJoinRequestCodec
import app.renbero.shared.circle.CircleManifest
import app.renbero.shared.circle.CircleManifestCodec
import app.renbero.shared.circle.CircleRole
import app.renbero.shared.circle.CircleRootId
import app.renbero.shared.circle.CircleTransportCodec
import app.renbero.shared.circle.CircleTransportKind

import java.security.MessageDigest

/**
 * Each array that localNoisePrivateKey returns is zeroed after a single use. The default
 * verifySignature answers false for every signature. With the default peerIdForNoiseKey, epoch key
 * requests are always rejected and the direct-LAN anchor never matches a peer.
 */
class CircleControlDispatcher(
    private val stateStore: CircleStateStore,
    private val indexStore: CircleIndexEnvelopeStore,
    private val inboxStore: CircleControlInboxStore,
    private val localRootId: () -> CircleRootId,
    private val localNoisePrivateKey: () -> ByteArray,
    private val contentStore: CircleContentEnvelopeStore? = null,
    private val verifySignature: (ByteArray, ByteArray, ByteArray) -> Boolean = { _, _, _ -> false },
    private val peerIdForNoiseKey: (ByteArray) -> String? = { null }
) {
    // Set by bindEpochKeyRecoveryHandler; while it is null, validated epoch key requests stay in
    // the inbox.
    private var epochKeyRecoveryHandler: ((String, String, CircleEpochKeyRequest) -> Boolean)? = null

    init {
        // Messages left from an earlier run are replayed only when the inbox loaded cleanly.
        if (inboxStore.health() == CircleControlInboxHealth.HEALTHY) {
            retryPending()
        }
    }

    // Wires a local identity into the primary constructor: Ed25519 checks signatures, and the
    // Noise static key's peer id, as lowercase hex, is used for peer matching.
    constructor(
        stateStore: CircleStateStore,
        indexStore: CircleIndexEnvelopeStore,
        inboxStore: CircleControlInboxStore,
        identity: IdentityKeys,
        contentStore: CircleContentEnvelopeStore? = null
    ) : this(
        stateStore = stateStore,
        indexStore = indexStore,
        inboxStore = inboxStore,
        localRootId = { CircleRootId(identity.rootIdentityId()) },
        localNoisePrivateKey = { identity.staticPrivateKey() },
        contentStore = contentStore,
        verifySignature = { message, signature, publicKey ->
            Ed25519Keys.verify(message, signature, publicKey)
        },
        peerIdForNoiseKey = { noiseKey ->
            NoiseCrypto.peerIdFromStatic(noiseKey).toHexValue()
        }
    )

    @Synchronized
    fun dispatch(
        peerHex: String,
        encodedMessage: ByteArray,
        receivedAtMs: Long
    ): CircleControlDispatchResult {
        // An unhealthy store, or a corrupt content store when one is present, refuses the message
        // before decoding, so it is not acknowledged and can be resent.
        if (
            inboxStore.health() != CircleControlInboxHealth.HEALTHY ||
            stateStore.health() != CircleStateStoreHealth.HEALTHY ||
            indexStore.health() != CircleIndexEnvelopeStoreHealth.HEALTHY ||
            contentStore?.health() == CircleContentEnvelopeStoreHealth.CORRUPT_OR_UNAVAILABLE
        ) {
            return CircleControlDispatchResult.STORAGE_UNAVAILABLE
        }
        val envelope = CircleTransportCodec.decode(encodedMessage) ?: return CircleControlDispatchResult.REJECTED
        return when (
            val immediate = applyImmediate(
                kind = envelope.kind,
                raw = envelope.copyObjectBytes(),
                peerHex = peerHex,
                nowMs = receivedAtMs
            )
        ) {
            // A message still pending after the retry is waiting on other controls.
            CircleControlDispatchResult.QUEUED -> when (inboxStore.enqueue(peerHex, receivedAtMs, encodedMessage)) {
                CircleControlEnqueueResult.STORED -> {
                    retryPending(receivedAtMs)
                    // This relies on the inbox id of a control being the SHA-256 hex of its whole
                    // encoded message. If the retry applied and removed the message, it is
                    // reported as APPLIED.
                    if (inboxStore.snapshot().any { it.id == sha256Hex(encodedMessage) }) {
                        CircleControlDispatchResult.QUEUED
                    } else {
                        CircleControlDispatchResult.APPLIED
                    }
                }
                // A resend of a message that is already pending triggers the same retry and check.
                CircleControlEnqueueResult.DUPLICATE -> {
                    retryPending(receivedAtMs)
                    if (inboxStore.snapshot().any { it.id == sha256Hex(encodedMessage) }) {
                        CircleControlDispatchResult.QUEUED
                    } else {
                        CircleControlDispatchResult.APPLIED
                    }
                }
                // A full inbox is reported like storage loss, so the sender gets no
                // acknowledgement.
                CircleControlEnqueueResult.FULL -> CircleControlDispatchResult.STORAGE_UNAVAILABLE
                CircleControlEnqueueResult.STORAGE_UNAVAILABLE -> CircleControlDispatchResult.STORAGE_UNAVAILABLE
            }
            CircleControlDispatchResult.APPLIED -> {
                // A new manifest or epoch key can unblock pending controls, so the inbox is
                // replayed after either.
                if (envelope.kind == CircleTransportKind.MANIFEST || envelope.kind == CircleTransportKind.EPOCH_KEY) {
                    retryPending(receivedAtMs)
                }
                immediate
            }
            else -> immediate
        }
    }

    @Synchronized
    fun pendingCount(): Int = inboxStore.snapshot().size

    @Synchronized
    fun health(): Boolean = inboxStore.health() == CircleControlInboxHealth.HEALTHY

    @Synchronized
    fun bindEpochKeyRecoveryHandler(handler: (String, String, CircleEpochKeyRequest) -> Boolean) {
        epochKeyRecoveryHandler = handler
        // The inbox is replayed at once so that requests validated earlier reach the new handler.
        retryPending()
    }

    // Returns how many inbox entries were removed, whether they were applied, rejected or consumed
    // by a join or a recovery, and includes nested replays in the count.
    @Synchronized
    fun retryPending(nowMs: Long = System.currentTimeMillis()): Int {
        var applied = 0
        // First pass: plain controls are replayed and removed once applied or rejected. Manifests
        // stay pending here because the join phase below looks them up in the inbox.
        for (control in inboxStore.snapshot()) {
            val envelope = CircleTransportCodec.decode(control.encodedMessage) ?: continue
            if (envelope.kind in WORKFLOW_KINDS || envelope.kind == CircleTransportKind.MANIFEST) {
                continue
            }
            when (applyImmediate(envelope.kind, envelope.copyObjectBytes(), control.peerHex, nowMs)) {
                CircleControlDispatchResult.APPLIED,
                CircleControlDispatchResult.REJECTED -> if (inboxStore.remove(control.id)) applied += 1
                else -> Unit
            }
        }
        // A join receipt applies only once its invite, join request and next manifest are all pending.
        while (true) {
            var progressed = false
            val decoded = inboxStore.snapshot().mapNotNull { pending ->
                CircleTransportCodec.decode(pending.encodedMessage)?.let { transport ->
                    Triple(pending, transport.kind, transport.copyObjectBytes())
                }
            }
            // Partners are matched by the SHA-256 of the inner object bytes, not of the whole
            // transport message, and each must also be of the expected kind.
            val byHash = decoded.associateBy { sha256Hex(it.third) }
            for ((pending, kind, raw) in decoded) {
                if (kind != CircleTransportKind.JOIN_RECEIPT) continue
                val receipt = CircleJoinReceiptCodec.decode(raw) ?: continue
                val inviteControl = byHash[receipt.copyInviteHash().toHex()]?.takeIf { it.second == CircleTransportKind.INVITE }
                val joinControl = byHash[receipt.copyJoinHash().toHex()]?.takeIf { it.second == CircleTransportKind.JOIN_REQUEST }
                val manifestControl = byHash[receipt.copyNextManifestHash().toHex()]?.takeIf { it.second == CircleTransportKind.MANIFEST }
                if (inviteControl == null || joinControl == null || manifestControl == null) continue
                val invite = CircleInviteCodec.decode(inviteControl.third) ?: continue
                val join = CircleJoinRequestCodec.decode(joinControl.third) ?: continue
                val manifest = CircleManifestCodec.decode(manifestControl.third) ?: continue
                // Example: a receipt whose invite, join request and next manifest are all pending
                // removes four entries and adds 4 to the count.
                when (stateStore.commitJoinTransition(invite, join, receipt, manifest, receipt.acceptedAtMs)) {
                    CircleJoinCommitResult.ALLOWED,
                    CircleJoinCommitResult.REPLAYED -> {
                        val removed = setOf(
                            pending.id,
                            inviteControl.first.id,
                            joinControl.first.id,
                            manifestControl.first.id
                        )
                        // The four entries leave together. If that removal fails, or the commit
                        // reports storage trouble, the replay stops and returns what it has
                        // counted so far.
                        if (!inboxStore.removeAll(removed)) return applied
                        applied += removed.size
                        progressed = true
                    }
                    CircleJoinCommitResult.INVALID_TRANSITION -> Unit
                    CircleJoinCommitResult.STORAGE_UNAVAILABLE -> return applied
                }
            }
            // After any committed join the loop runs again and reads the inbox afresh; it stops
            // once a pass commits none.
            if (!progressed) break
        }
        var advancedManifest = false
        // Second pass: this now includes manifests that no join receipt consumed, and an applied
        // manifest is remembered for the final replay.
        for (control in inboxStore.snapshot()) {
            val envelope = CircleTransportCodec.decode(control.encodedMessage) ?: continue
            if (envelope.kind in WORKFLOW_KINDS) {
                continue
            }
            when (applyImmediate(envelope.kind, envelope.copyObjectBytes(), control.peerHex, nowMs)) {
                CircleControlDispatchResult.APPLIED,
                CircleControlDispatchResult.REJECTED -> if (inboxStore.remove(control.id)) {
                    applied += 1
                    if (envelope.kind == CircleTransportKind.MANIFEST) {
                        advancedManifest = true
                    }
                }
                else -> Unit
            }
        }
        // Last pass: a request that now fails validation is removed. One that passes goes to the
        // handler with its inbox id and peer, and is removed only if the handler returns true and
        // the removal succeeds.
        for (control in inboxStore.snapshot()) {
            val envelope = CircleTransportCodec.decode(control.encodedMessage) ?: continue
            if (envelope.kind != CircleTransportKind.EPOCH_KEY_REQUEST) continue
            val raw = envelope.copyObjectBytes()
            val removed = when (validateEpochKeyRequest(raw, control.peerHex, nowMs)) {
                CircleControlDispatchResult.REJECTED -> inboxStore.remove(control.id)
                CircleControlDispatchResult.QUEUED -> {
                    val request = CircleEpochKeyRequestCodec.decode(raw) ?: continue
                    epochKeyRecoveryHandler?.invoke(control.id, control.peerHex, request) == true &&
                        inboxStore.remove(control.id)
                }
                else -> false
            }
            if (removed) {
                applied += 1
            }
        }
        // An applied manifest may unblock the earlier passes, so the whole replay runs again with
        // the same time; the recursion stops after a run that applies no manifest.
        return if (advancedManifest) applied + retryPending(nowMs) else applied
    }

    // Decides one control against the current state. APPLIED and REJECTED are final, QUEUED means
    // the control waits for others, and STORAGE_UNAVAILABLE means a store is unhealthy or refused
    // a write.
    private fun applyImmediate(
        kind: CircleTransportKind,
        raw: ByteArray,
        peerHex: String,
        nowMs: Long
    ): CircleControlDispatchResult =
        when (kind) {
            CircleTransportKind.MANIFEST -> {
                val manifest = CircleManifestCodec.decode(raw) ?: return CircleControlDispatchResult.REJECTED
                when {
                    // A circle with no manifest yet can only start through an enrollment anchor
                    // or, failing that, a direct-LAN anchor; for a known circle the manifest is
                    // taken as an update.
                    stateStore.currentManifest(manifest.circleId) == null && tryEnrollmentAnchor(manifest, peerHex) ->
                        CircleControlDispatchResult.APPLIED
                    stateStore.currentManifest(manifest.circleId) == null && tryDirectLanAnchor(manifest, null, peerHex) ->
                        CircleControlDispatchResult.APPLIED
                    stateStore.currentManifest(manifest.circleId) != null && stateStore.commitManifest(manifest) ->
                        CircleControlDispatchResult.APPLIED
                    stateStore.health() != CircleStateStoreHealth.HEALTHY -> CircleControlDispatchResult.STORAGE_UNAVAILABLE
                    else -> CircleControlDispatchResult.QUEUED
                }
            }
            CircleTransportKind.EPOCH_KEY -> {
                val envelope = CircleEpochKeyEnvelopeCodec.decode(raw) ?: return CircleControlDispatchResult.REJECTED
                // For an unknown circle the key may itself complete a direct-LAN anchor with a
                // pending manifest. Otherwise it is opened with the local root id and the Noise
                // private key.
                if (stateStore.currentManifest(envelope.circleId) == null && tryDirectLanAnchor(null, envelope, peerHex)) {
                    return CircleControlDispatchResult.APPLIED
                }
                val noisePrivateKey = localNoisePrivateKey()
                try {
                    if (stateStore.openAndCommitEpochKey(envelope, localRootId(), noisePrivateKey)) {
                        CircleControlDispatchResult.APPLIED
                    } else if (stateStore.health() != CircleStateStoreHealth.HEALTHY) {
                        CircleControlDispatchResult.STORAGE_UNAVAILABLE
                    } else {
                        CircleControlDispatchResult.QUEUED
                    }
                } finally {
                    noisePrivateKey.fill(0)
                }
            }
            CircleTransportKind.INDEX_ENVELOPE -> {
                val envelope = CircleIndexEnvelopeCodec.decode(raw) ?: return CircleControlDispatchResult.REJECTED
                when {
                    // Only an index envelope that the state accepts is committed; one that fails
                    // the check while both stores are healthy waits in the inbox.
                    stateStore.validateIndexEnvelope(envelope) && indexStore.commit(envelope) ->
                        CircleControlDispatchResult.APPLIED
                    stateStore.health() != CircleStateStoreHealth.HEALTHY ||
                        indexStore.health() != CircleIndexEnvelopeStoreHealth.HEALTHY ->
                        CircleControlDispatchResult.STORAGE_UNAVAILABLE
                    else -> CircleControlDispatchResult.QUEUED
                }
            }
            CircleTransportKind.INVITE,
            CircleTransportKind.JOIN_REQUEST,
            CircleTransportKind.JOIN_RECEIPT -> return CircleControlDispatchResult.QUEUED
            CircleTransportKind.CONTENT_ENVELOPE -> {
                val envelope = CircleContentEnvelopeCodec.decode(raw) ?: return CircleControlDispatchResult.REJECTED
                // Without a content store, content envelopes wait in the inbox.
                val store = contentStore ?: return CircleControlDispatchResult.QUEUED
                val opened = stateStore.openContentEnvelope(envelope)
                when {
                    opened != null && store.commit(envelope) -> CircleControlDispatchResult.APPLIED
                    stateStore.health() != CircleStateStoreHealth.HEALTHY ||
                        store.health() != CircleContentEnvelopeStoreHealth.HEALTHY ->
                        CircleControlDispatchResult.STORAGE_UNAVAILABLE
                    // An envelope that opened but that the store still refused is reported as
                    // STORAGE_UNAVAILABLE, so it is not acknowledged. The store refuses, for
                    // example, when it is full or already holds a different envelope under the
                    // same key.
                    opened != null -> CircleControlDispatchResult.STORAGE_UNAVAILABLE
                    // Failing to open while the state already holds what the envelope depends on
                    // is final, so the envelope is rejected; otherwise it waits.
                    stateStore.hasContentDependencies(envelope) -> CircleControlDispatchResult.REJECTED
                    else -> CircleControlDispatchResult.QUEUED
                }
            }
            CircleTransportKind.EPOCH_KEY_REQUEST -> validateEpochKeyRequest(raw, peerHex, nowMs)
        }

    private fun validateEpochKeyRequest(
        raw: ByteArray,
        peerHex: String,
        nowMs: Long
    ): CircleControlDispatchResult {
        // Returns only REJECTED or QUEUED, and a request is never applied here. QUEUED means the
        // request either waits for state or is valid and awaits the recovery handler.
        val request = CircleEpochKeyRequestCodec.decode(raw) ?: return CircleControlDispatchResult.REJECTED
        val manifest = stateStore.currentManifest(request.circleId) ?: return CircleControlDispatchResult.QUEUED
        // A request ahead of the local manifest waits: with manifest epoch 3, an epoch 4 request
        // is queued and an epoch 3 request goes on to validation.
        if (request.epoch > manifest.epoch) {
            return CircleControlDispatchResult.QUEUED
        }
        if (
            CircleEpochKeyRequestValidator(::sha256, verifySignature).validate(manifest, request, nowMs) !=
            CircleEpochKeyRequestResult.ALLOWED
        ) {
            return CircleControlDispatchResult.REJECTED
        }
        // Authentication is the Noise peer, authorization is the exact signed device serial,
        // and anything that does not match is rejected.
        val requester = manifest.member(request.requesterRootIdentityId)
        val authorizedDevice = requester?.devices?.firstOrNull {
            it.serial == request.requesterDeviceSerial
        } ?: return CircleControlDispatchResult.REJECTED
        val actualPeerId = peerIdForNoiseKey(authorizedDevice.copyNoisePublicKey())
            ?: return CircleControlDispatchResult.REJECTED
        return if (actualPeerId == peerHex) {
            CircleControlDispatchResult.QUEUED
        } else {
            CircleControlDispatchResult.REJECTED
        }
    }

    private fun tryEnrollmentAnchor(manifest: CircleManifest, peerHex: String): Boolean {
        // First contact needs a pending invite from the same peer that carries this manifest's
        // hash, and a pending join request from that peer that carries the invite's hash.
        val pendingFromPeer = inboxStore.snapshot()
            .filter { it.peerHex == peerHex }
            .mapNotNull { pending -> CircleTransportCodec.decode(pending.encodedMessage)?.let { pending to it } }
        // The manifest hash is taken over its re-encoding, while the invite hash is taken over the
        // invite's raw pending bytes.
        val manifestHash = MessageDigest.getInstance("SHA-256")
            .digest(CircleManifestCodec.encode(manifest))
        for ((_, envelope) in pendingFromPeer) {
            if (envelope.kind != CircleTransportKind.INVITE) continue
            val inviteRaw = envelope.copyObjectBytes()
            val invite = CircleInviteCodec.decode(inviteRaw) ?: continue
            if (!invite.copyManifestHash().contentEquals(manifestHash)) continue
            val inviteHash = MessageDigest.getInstance("SHA-256").digest(inviteRaw)
            for ((_, joinControl) in pendingFromPeer) {
                if (joinControl.kind != CircleTransportKind.JOIN_REQUEST) continue
                val join = CircleJoinRequestCodec.decode(joinControl.copyObjectBytes()) ?: continue
                if (!join.copyInviteHash().contentEquals(inviteHash)) continue
                // Each matching invite and join pair is tried until one commits; the invite and
                // join request themselves stay in the inbox.
                val committed = stateStore.commitEnrollmentAnchor(manifest, invite, join)
                if (committed) return true
            }
        }
        return false
    }

    private fun tryDirectLanAnchor(
        immediateManifest: CircleManifest?,
        immediateKey: CircleEpochKeyEnvelope?,
        peerHex: String
    ): Boolean {
        // First contact needs a manifest and a key envelope from the same peer for the same circle
        // and epoch, with the envelope bound to the manifest's byte hash and the peer being a device
        // of the manifest's owner or admin signer. The two parts may arrive in either order.
        val pendingFromPeer = inboxStore.snapshot()
            .filter { it.peerHex == peerHex }
            .mapNotNull { pending -> CircleTransportCodec.decode(pending.encodedMessage)?.let { pending to it } }
            .map { (pending, transport) -> Triple(pending, transport.kind, transport.copyObjectBytes()) }
        val manifests = if (immediateManifest == null) {
            pendingFromPeer
                .filter { it.second == CircleTransportKind.MANIFEST }
                .mapNotNull { (pending, _, raw) -> CircleManifestCodec.decode(raw)?.let { pending to it } }
        } else {
            // A part passed in directly has no inbox entry, so after a commit only the partners
            // taken from the inbox are removed.
            listOf(null to immediateManifest)
        }
        val keys = if (immediateKey == null) {
            pendingFromPeer
                .filter { it.second == CircleTransportKind.EPOCH_KEY }
                .mapNotNull { (pending, _, raw) -> CircleEpochKeyEnvelopeCodec.decode(raw)?.let { pending to it } }
        } else {
            listOf(null to immediateKey)
        }
        for ((manifestPending, manifest) in manifests) {
            for ((envelopePending, envelope) in keys) {
                if (
                    manifest.circleId != envelope.circleId ||
                    manifest.epoch != envelope.epoch ||
                    !envelope.copyManifestHash().contentEquals(
                            MessageDigest.getInstance("SHA-256").digest(CircleManifestCodec.encode(manifest))
                        )
                ) {
                    continue
                }
                val signer = manifest.member(manifest.signerRootIdentityId) ?: continue
                if (signer.role !in setOf(CircleRole.OWNER, CircleRole.ADMIN) || signer.devices.isEmpty()) {
                    continue
                }
                // Peer strings are compared exactly, so peerIdForNoiseKey must produce the same
                // form as peerHex.
                val signerIsPeer = signer.devices.any { device ->
                    peerIdForNoiseKey(device.copyNoisePublicKey()) == peerHex
                }
                if (!signerIsPeer) {
                    continue
                }
                // A fresh private key array is fetched for each attempt and zeroed after it.
                val noiseKey = localNoisePrivateKey()
                val committed = try {
                    stateStore.commitDirectLanAnchor(
                        manifest,
                        envelope,
                        localRootId(),
                        noiseKey
                    )
                } finally {
                    noiseKey.fill(0)
                }
                if (committed) {
                    manifestPending?.let { inboxStore.remove(it.id) }
                    envelopePending?.let { inboxStore.remove(it.id) }
                    return true
                }
            }
        }
        return false
    }

    // Hex is lowercase with two digits per byte, so the bytes 0x0a and 0xff give 0aff.
    private fun sha256Hex(raw: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(raw).toHex()

    private fun sha256(raw: ByteArray): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(raw)

    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    companion object {
        /**
         * These kinds are skipped by the per-control passes of retryPending and are only consumed
         * together by its join phase.
         */
        private val WORKFLOW_KINDS = setOf(
            CircleTransportKind.INVITE,
            CircleTransportKind.JOIN_REQUEST,
            CircleTransportKind.JOIN_RECEIPT
        )
    }
}

/**
 * Formats Noise peer ids for the secondary constructor in the same lowercase hex form.
 */
private fun ByteArray.toHexValue(): String = joinToString(separator = "") { "%02x".format(it) }
