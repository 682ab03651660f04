/*
 * Keeps, for each circle, a verified chain of signed manifests, the opened epoch keys with their
 * envelopes, and accepted join receipts, all in memory and mirrored into one text blob in storage.
 * Every commit method follows the same steps. It copies the circle's State into fresh maps, adds
 * the new item, checks the whole manifest chain again through verifiedChain, and writes the full
 * candidate map with persist. Only then does it swap that map into states, so a failed check or
 * write leaves memory unchanged. Reads hand out copies, and opening content or index envelopes
 * uses the stored key and manifest of the envelope's epoch. load runs once from the constructor.
 * Any error there marks the store CORRUPT_OR_UNAVAILABLE, and panicWipe alone resets it.
 */
package app.renbero.circle

import app.renbero.crypto.Ed25519Keys
import app.renbero.shared.circle.CircleApplyResult
import app.renbero.shared.circle.CircleContent
import app.renbero.shared.circle.CircleContentEnvelope
import app.renbero.shared.circle.CircleEnvelopeResult
import app.renbero.shared.circle.CircleEpochKeyEnvelope
import app.renbero.shared.circle.CircleEpochKeyEnvelopeCodec
import app.renbero.shared.circle.CircleId
import app.renbero.shared.circle.CircleIndexEnvelope
import app.renbero.shared.circle.CircleInvite
import app.renbero.shared.circle.CircleInviteValidator
import app.renbero.shared.circle.CircleJoinReceipt
import app.renbero.shared.circle.CircleJoinReceiptCodec
import app.renbero.shared.circle.CircleJoinRequest
import app.renbero.shared.circle.CircleJoinResult
import app.renbero.shared.circle.CircleJoinTransitionResult
import app.renbero.shared.circle.CircleJoinTransitionValidator
import app.renbero.shared.circle.CircleManifest
import app.renbero.shared.circle.CircleManifestChain
import app.renbero.shared.circle.CircleManifestCodec
import app.renbero.shared.circle.CircleRole
import app.renbero.shared.circle.CircleRootId
import app.renbero.store.MutableBlobStore

import java.security.MessageDigest
import java.util.Base64

/**
 * resolveRootSigningKey maps a root identity to its public signing key, or null when unknown. It
 * is handed to every manifest chain and used to verify epoch-key envelopes. The two limits cap the
 * number of circles and the stored manifests, keys and receipts per circle.
 */
class CircleStateStore(
    private val storage: MutableBlobStore,
    private val resolveRootSigningKey: (CircleRootId) -> ByteArray?,
    private val maximumCircles: Int = MAXIMUM_CIRCLES,
    private val maximumEpochsPerCircle: Int = MAXIMUM_EPOCHS_PER_CIRCLE
) {
    /**
     * Commit methods never mutate this map in place. They build a new map and assign it after a
     * successful persist. Insertion order is not relied on for output, since snapshot and persist
     * sort by the hex form of the circle id.
     */
    private var states = linkedMapOf<CircleId, State>()
    /**
     * Only load sets CORRUPT_OR_UNAVAILABLE, and only panicWipe sets it back. A failed persist
     * returns false but leaves the health unchanged.
     */
    private var storeHealth = CircleStateStoreHealth.HEALTHY
    /**
     * The limits must be positive before load runs, because load uses them to bound what it
     * accepts from storage.
     */
    init {
        require(maximumCircles > 0)
        require(maximumEpochsPerCircle > 0)
        load()
    }
    @Synchronized fun health(): CircleStateStoreHealth = storeHealth
    /**
     * Circles without a manifest are skipped. currentEpoch comes from the last manifest in map
     * order, and locallyAvailableEpochs lists only epochs with an opened key. Example: manifests
     * for epochs 1 and 2 with a key only for 2 give currentEpoch 2 and locallyAvailableEpochs [2].
     */
    @Synchronized fun snapshot(): List<CircleStateSummary> = states.mapNotNull { (id, state) ->
        val manifest = state.manifests.values.lastOrNull() ?: return@mapNotNull null
        CircleStateSummary(
            circleId = id,
            currentEpoch = manifest.epoch,
            memberCount = manifest.members.size,
            locallyAvailableEpochs = state.secrets.keys.sorted()
        )
    }.sortedBy { it.circleId.copyBytes().toHex() }
    /**
     * Adds a manifest without an epoch key. Committing an epoch that is already stored writes
     * nothing and returns true only when both encodings match byte for byte. A new circle must
     * start at epoch 1. Every member of the new manifest must already be in the previous one, so
     * this path can drop members but never add them. load enforces the same for stored data unless
     * a join receipt backs the addition.
     */
    @Synchronized fun commitManifest(manifest: CircleManifest): Boolean {
        if (storeHealth != CircleStateStoreHealth.HEALTHY) return false
        val existing = states[manifest.circleId]
        if (existing?.manifests?.get(manifest.epoch) != null) {
            return existing.manifests[manifest.epoch]!!.encodeForComparison()
                .contentEquals(manifest.encodeForComparison())
        }
        if (existing == null && manifest.epoch != 1L) return false
        if (existing == null && states.size >= maximumCircles) return false
        // Counts the manifests already stored, so a circle at the limit refuses any further epoch.
        if ((existing?.manifests?.size ?: 0) >= maximumEpochsPerCircle) return false
        val previous = existing?.manifests?.values?.lastOrNull()
        if (previous != null && manifest.members.any { previous.member(it.rootIdentityId) == null }) return false
        // The copies are shallow. The maps are new, but the manifest, receipt and EpochSecret
        // objects are shared with the current state, and only the new entry is added.
        val updatedState = State(
            manifests = LinkedHashMap(existing?.manifests ?: emptyMap()),
            secrets = LinkedHashMap(existing?.secrets ?: emptyMap()),
            receipts = LinkedHashMap(existing?.receipts ?: emptyMap())
        ).also {
            // copyManifest round-trips through the codec, detaching the stored value from the
            // caller's object. The returns inside also leave commitManifest itself, because also
            // is inline.
            it.manifests[manifest.epoch] = copyManifest(manifest) ?: return false
            // Checks the full chain, old epochs plus the new one, in epoch order.
            verifiedChain(it.manifests.values) ?: return false
        }
        val nextStates = LinkedHashMap(states)
        nextStates[manifest.circleId] = updatedState
        // The write happens before the swap, so storage and memory only diverge if the write
        // fails. In that case memory keeps the old map.
        if (!persist(nextStates)) return false
        states = nextStates
        return true
    }
    /**
     * Creates a brand-new circle at epoch 1 together with its first epoch key. The envelope must
     * name the same circle at epoch 1 and pass the single-manifest chain's envelope check. The
     * local root and device must be allowed to receive epoch 1. The envelope is then opened with
     * the local Noise private key and the signer's resolved key, and the result must be exactly
     * EPOCH_KEY_BYTES long.
     */
    @Synchronized fun commitInitialCircle(
        manifest: CircleManifest,
        envelope: CircleEpochKeyEnvelope,
        localRootIdentityId: CircleRootId,
        recipientNoisePrivateKey: ByteArray
    ): Boolean {
        if (storeHealth != CircleStateStoreHealth.HEALTHY || manifest.epoch != 1L ||
            envelope.circleId != manifest.circleId || envelope.epoch != 1L ||
            states.containsKey(manifest.circleId) || states.size >= maximumCircles
        ) return false
        val chain = verifiedChain(listOf(manifest)) ?: return false
        if (chain.validateEnvelope(envelope) != app.renbero.shared.circle.CircleEnvelopeResult.ALLOWED ||
            !chain.canReceiveEpoch(localRootIdentityId, envelope.recipientDeviceSerial, 1L)
        ) return false
        // The resolved key is copied so that zeroing it in the finally block does not overwrite
        // the array returned by the resolver.
        val signingKey = (resolveRootSigningKey(envelope.signerRootIdentityId) ?: return false).copyOf()
        val epochKey = CircleEpochKeyCrypto.open(
            envelope,
            recipientNoisePrivateKey,
            signingKey,
            Ed25519Keys::verify
        ) ?: return false
        // The finally block runs on every exit from the try, including the early returns. It
        // zeroes the opened key and the signing-key copy. The stored EpochSecret keeps its own
        // copy made by epochKey.copyOf().
        return try {
            if (epochKey.size != EPOCH_KEY_BYTES) return false
            val copiedManifest = copyManifest(manifest) ?: return false
            val copiedEnvelope = copyEnvelope(envelope) ?: return false
            val circleState = State(
                manifests = linkedMapOf(1L to copiedManifest),
                secrets = linkedMapOf(1L to EpochSecret(copiedEnvelope, epochKey.copyOf()))
            )
            val nextStates = LinkedHashMap(states)
            nextStates[manifest.circleId] = circleState
            if (!persist(nextStates)) return false
            states = nextStates
            true
        } finally {
            epochKey.fill(0)
            signingKey.fill(0)
        }
    }
    /**
     * Same steps as commitInitialCircle, but the manifest may carry any epoch. verifiedChain
     * anchors at that single manifest's epoch. Example: a manifest at epoch 5 yields a state
     * holding only epoch 5 and its key, and receive rights are checked for epoch 5.
     */
    @Synchronized fun commitDirectLanAnchor(
        manifest: CircleManifest,
        envelope: CircleEpochKeyEnvelope,
        localRootIdentityId: CircleRootId,
        recipientNoisePrivateKey: ByteArray
    ): Boolean {
        if (storeHealth != CircleStateStoreHealth.HEALTHY ||
            envelope.circleId != manifest.circleId ||
            envelope.epoch != manifest.epoch ||
            states.containsKey(manifest.circleId) ||
            states.size >= maximumCircles
        ) return false
        val chain = verifiedChain(listOf(manifest)) ?: return false
        if (chain.validateEnvelope(envelope) != CircleEnvelopeResult.ALLOWED ||
            !chain.canReceiveEpoch(localRootIdentityId, envelope.recipientDeviceSerial, manifest.epoch)
        ) return false
        val signingKey = (resolveRootSigningKey(envelope.signerRootIdentityId) ?: return false).copyOf()
        val epochKey = CircleEpochKeyCrypto.open(
            envelope,
            recipientNoisePrivateKey,
            signingKey,
            Ed25519Keys::verify
        ) ?: return false
        return try {
            if (epochKey.size != EPOCH_KEY_BYTES) return false
            val copiedManifest = copyManifest(manifest) ?: return false
            val copiedEnvelope = copyEnvelope(envelope) ?: return false
            val circleState = State(
                manifests = linkedMapOf(manifest.epoch to copiedManifest),
                secrets = linkedMapOf(manifest.epoch to EpochSecret(copiedEnvelope, epochKey.copyOf()))
            )
            val nextStates = LinkedHashMap(states)
            nextStates[manifest.circleId] = circleState
            if (!persist(nextStates)) return false
            states = nextStates
            true
        } finally {
            epochKey.fill(0)
            signingKey.fill(0)
        }
    }
    /**
     * Anchors a new circle from an invitation and stores only the manifest, with no key or
     * receipt. The manifest must match the invite's circle and epoch and be signed by the inviter,
     * who must be an OWNER in it. validateJoin is evaluated at the request's own requestedAtMs,
     * not at a clock reading. Until a key for that epoch is committed, hasContentDependencies
     * reports false for it.
     */
    @Synchronized fun commitEnrollmentAnchor(
        manifest: CircleManifest,
        invite: CircleInvite,
        request: CircleJoinRequest
    ): Boolean {
        if (storeHealth != CircleStateStoreHealth.HEALTHY ||
            states.containsKey(manifest.circleId) ||
            states.size >= maximumCircles ||
            manifest.circleId != invite.circleId ||
            manifest.epoch != invite.epoch ||
            manifest.signerRootIdentityId != invite.inviterRootIdentityId
        ) return false
        val inviter = manifest.member(invite.inviterRootIdentityId) ?: return false
        if (inviter.role != CircleRole.OWNER) return false
        val validator = CircleInviteValidator(
            hash = { sha256(it) },
            verifySignature = Ed25519Keys::verify
        )
        if (validator.validateJoin(manifest, invite, request, request.requestedAtMs) != CircleJoinResult.ALLOWED) {
            return false
        }
        val circleState = State(
            manifests = linkedMapOf(manifest.epoch to (copyManifest(manifest) ?: return false))
        )
        verifiedChain(circleState.manifests.values) ?: return false
        val nextStates = LinkedHashMap(states)
        nextStates[manifest.circleId] = circleState
        if (!persist(nextStates)) return false
        states = nextStates
        return true
    }
    /**
     * Accepts a member-adding manifest backed by a join receipt, without storing a key. The steps
     * are a replay check against stored receipts, then the limits, then full validation of the
     * transition from the current last manifest at nowMs. After that the new manifest and receipt
     * are added, the chain is checked again, and the result is persisted.
     */
    @Synchronized fun commitJoinTransition(
        invite: CircleInvite,
        request: CircleJoinRequest,
        receipt: CircleJoinReceipt,
        nextManifest: CircleManifest,
        nowMs: Long
    ): CircleJoinCommitResult {
        if (storeHealth != CircleStateStoreHealth.HEALTHY) {
            return CircleJoinCommitResult.STORAGE_UNAVAILABLE
        }
        val state = states[invite.circleId]
            ?: return CircleJoinCommitResult.INVALID_TRANSITION
        val previous = state.manifests.values.lastOrNull()
            ?: return CircleJoinCommitResult.INVALID_TRANSITION
        // A receipt counts as a replay if it shares either the invite hash or the join hash with
        // any stored receipt. So one invite, or one join request, is accepted at most once per
        // circle, even with a different next manifest.
        if (state.receipts.values.any {
                it.copyInviteHash().contentEquals(receipt.copyInviteHash()) ||
                    it.copyJoinHash().contentEquals(receipt.copyJoinHash())
            }
        ) return CircleJoinCommitResult.REPLAYED
        // Hitting a limit is reported as STORAGE_UNAVAILABLE, not as an invalid transition.
        if (state.receipts.size >= maximumEpochsPerCircle ||
            state.manifests.size >= maximumEpochsPerCircle
        ) return CircleJoinCommitResult.STORAGE_UNAVAILABLE
        val validator = CircleJoinTransitionValidator(
            hash = { sha256(it) },
            verifySignature = Ed25519Keys::verify
        )
        if (validator.validate(
                current = previous,
                invite = invite,
                request = request,
                receipt = receipt,
                next = nextManifest,
                nowMs = nowMs
            ) != CircleJoinTransitionResult.ALLOWED
        ) return CircleJoinCommitResult.INVALID_TRANSITION
        val updatedState = State(
            manifests = LinkedHashMap(state.manifests),
            secrets = LinkedHashMap(state.secrets),
            receipts = LinkedHashMap(state.receipts)
        )
        updatedState.manifests[nextManifest.epoch] = copyManifest(nextManifest)
            ?: return CircleJoinCommitResult.INVALID_TRANSITION
        // The receipt is stored as a decoded copy of its own encoding. An encoding failure,
        // signalled by IllegalArgumentException, counts as an invalid transition.
        val encodedReceipt = try {
            CircleJoinReceiptCodec.encode(receipt)
        } catch (_: IllegalArgumentException) {
            return CircleJoinCommitResult.INVALID_TRANSITION
        }
        // The key is the hex SHA-256 of the receipt's encoding, the same key load computes when it
        // re-reads the receipt. Example: a 32-byte digest becomes a 64-character lowercase key.
        updatedState.receipts[sha256(encodedReceipt).toHex()] =
            CircleJoinReceiptCodec.decode(encodedReceipt)
                ?: return CircleJoinCommitResult.INVALID_TRANSITION
        verifiedChain(updatedState.manifests.values)
            ?: return CircleJoinCommitResult.INVALID_TRANSITION
        val nextStates = LinkedHashMap(states)
        nextStates[invite.circleId] = updatedState
        if (!persist(nextStates)) return CircleJoinCommitResult.STORAGE_UNAVAILABLE
        states = nextStates
        return CircleJoinCommitResult.ALLOWED
    }
    /**
     * Combines commitJoinTransition with opening the key for the new epoch, stored in a single
     * write. Replays are handled differently. If the receipt was already accepted, the result is
     * REPLAYED only when the stored envelope for envelope.epoch encodes identically to the given
     * one. A missing or different envelope gives INVALID_TRANSITION, so an exact retry is
     * recognised as a replay.
     */
    @Synchronized fun commitJoinTransitionWithEpochKey(
        invite: CircleInvite,
        request: CircleJoinRequest,
        receipt: CircleJoinReceipt,
        nextManifest: CircleManifest,
        envelope: CircleEpochKeyEnvelope,
        localRootIdentityId: CircleRootId,
        recipientNoisePrivateKey: ByteArray,
        nowMs: Long
    ): CircleJoinCommitResult {
        if (storeHealth != CircleStateStoreHealth.HEALTHY) {
            return CircleJoinCommitResult.STORAGE_UNAVAILABLE
        }
        val state = states[invite.circleId]
            ?: return CircleJoinCommitResult.INVALID_TRANSITION
        val previous = state.manifests.values.lastOrNull()
            ?: return CircleJoinCommitResult.INVALID_TRANSITION
        val alreadyAccepted = state.receipts.values.firstOrNull {
            it.copyInviteHash().contentEquals(receipt.copyInviteHash()) ||
                it.copyJoinHash().contentEquals(receipt.copyJoinHash())
        }
        if (alreadyAccepted != null) {
            val stored = state.secrets[envelope.epoch]
                ?: return CircleJoinCommitResult.INVALID_TRANSITION
            if (stored.envelope.encodeForComparison().contentEquals(envelope.encodeForComparison())) {
                return CircleJoinCommitResult.REPLAYED
            }
            return CircleJoinCommitResult.INVALID_TRANSITION
        }
        // Unlike commitJoinTransition, the number of stored keys is also bounded here, since this
        // path adds one.
        if (state.receipts.size >= maximumEpochsPerCircle ||
            state.manifests.size >= maximumEpochsPerCircle ||
            state.secrets.size >= maximumEpochsPerCircle
        ) return CircleJoinCommitResult.STORAGE_UNAVAILABLE
        val validator = CircleJoinTransitionValidator(
            hash = { sha256(it) },
            verifySignature = Ed25519Keys::verify
        )
        if (validator.validate(
                current = previous,
                invite = invite,
                request = request,
                receipt = receipt,
                next = nextManifest,
                nowMs = nowMs
            ) != CircleJoinTransitionResult.ALLOWED
        ) return CircleJoinCommitResult.INVALID_TRANSITION
        val updatedState = State(
            manifests = LinkedHashMap(state.manifests),
            secrets = LinkedHashMap(state.secrets),
            receipts = LinkedHashMap(state.receipts)
        )
        updatedState.manifests[nextManifest.epoch] = copyManifest(nextManifest)
            ?: return CircleJoinCommitResult.INVALID_TRANSITION
        val encodedReceipt = try {
            CircleJoinReceiptCodec.encode(receipt)
        } catch (_: IllegalArgumentException) {
            return CircleJoinCommitResult.INVALID_TRANSITION
        }
        updatedState.receipts[sha256(encodedReceipt).toHex()] =
            CircleJoinReceiptCodec.decode(encodedReceipt)
                ?: return CircleJoinCommitResult.INVALID_TRANSITION
        val chain = verifiedChain(updatedState.manifests.values)
            ?: return CircleJoinCommitResult.INVALID_TRANSITION
        // The envelope is checked against the chain that already includes the new manifest.
        // Receive rights for the new epoch are judged with the new membership.
        if (envelope.circleId != nextManifest.circleId ||
            envelope.epoch != nextManifest.epoch ||
            chain.validateEnvelope(envelope) != CircleEnvelopeResult.ALLOWED ||
            !chain.canReceiveEpoch(localRootIdentityId, envelope.recipientDeviceSerial, envelope.epoch)
        ) return CircleJoinCommitResult.INVALID_TRANSITION
        val signingKey = (resolveRootSigningKey(envelope.signerRootIdentityId)
            ?: return CircleJoinCommitResult.INVALID_TRANSITION).copyOf()
        val epochKey = CircleEpochKeyCrypto.open(
            envelope = envelope,
            recipientNoisePrivateKey = recipientNoisePrivateKey,
            signerRootSigningPublicKey = signingKey,
            verifySignature = Ed25519Keys::verify
        ) ?: run {
            signingKey.fill(0)
            return CircleJoinCommitResult.INVALID_TRANSITION
        }
        return try {
            if (epochKey.size != EPOCH_KEY_BYTES) return CircleJoinCommitResult.INVALID_TRANSITION
            updatedState.secrets[envelope.epoch] = EpochSecret(
                envelope = copyEnvelope(envelope)
                    ?: return CircleJoinCommitResult.INVALID_TRANSITION,
                key = epochKey.copyOf()
            )
            val nextStates = LinkedHashMap(states)
            nextStates[invite.circleId] = updatedState
            // On a failed write the key copy placed in the discarded updatedState is zeroed.
            // states still holds the previous map.
            if (!persist(nextStates)) {
                updatedState.secrets[envelope.epoch]?.key?.fill(0)
                return CircleJoinCommitResult.STORAGE_UNAVAILABLE
            }
            states = nextStates
            CircleJoinCommitResult.ALLOWED
        } finally {
            epochKey.fill(0)
            signingKey.fill(0)
        }
    }
    /**
     * Adds the next manifest of an existing circle together with its epoch key. Unlike
     * commitManifest, an epoch that is already stored is refused outright rather than compared.
     * The same rule holds that every member must already be present in the previous manifest. The
     * envelope is checked against the extended chain before it is opened.
     */
    @Synchronized fun commitManifestWithEpochKey(
        manifest: CircleManifest,
        envelope: CircleEpochKeyEnvelope,
        localRootIdentityId: CircleRootId,
        recipientNoisePrivateKey: ByteArray
    ): Boolean {
        if (storeHealth != CircleStateStoreHealth.HEALTHY) return false
        val existing = states[manifest.circleId] ?: return false
        if (existing.manifests.containsKey(manifest.epoch)) return false
        val previous = existing.manifests.values.lastOrNull() ?: return false
        if (manifest.members.any { previous.member(it.rootIdentityId) == null }) return false
        if (existing.manifests.size >= maximumEpochsPerCircle ||
            existing.secrets.size >= maximumEpochsPerCircle
        ) return false
        val updatedState = State(
            manifests = LinkedHashMap(existing.manifests),
            secrets = LinkedHashMap(existing.secrets),
            receipts = LinkedHashMap(existing.receipts)
        )
        updatedState.manifests[manifest.epoch] = copyManifest(manifest) ?: return false
        val chain = verifiedChain(updatedState.manifests.values) ?: return false
        if (envelope.circleId != manifest.circleId ||
            envelope.epoch != manifest.epoch ||
            chain.validateEnvelope(envelope) != CircleEnvelopeResult.ALLOWED ||
            !chain.canReceiveEpoch(localRootIdentityId, envelope.recipientDeviceSerial, envelope.epoch)
        ) return false
        val signingKey = (resolveRootSigningKey(envelope.signerRootIdentityId) ?: return false).copyOf()
        val epochKey = CircleEpochKeyCrypto.open(
            envelope = envelope,
            recipientNoisePrivateKey = recipientNoisePrivateKey,
            signerRootSigningPublicKey = signingKey,
            verifySignature = Ed25519Keys::verify
        ) ?: run {
            signingKey.fill(0)
            return false
        }
        return try {
            if (epochKey.size != EPOCH_KEY_BYTES) return false
            updatedState.secrets[envelope.epoch] = EpochSecret(
                envelope = copyEnvelope(envelope) ?: return false,
                key = epochKey.copyOf()
            )
            val nextStates = LinkedHashMap(states)
            nextStates[manifest.circleId] = updatedState
            if (!persist(nextStates)) {
                updatedState.secrets[envelope.epoch]?.key?.fill(0)
                return false
            }
            states = nextStates
            true
        } finally {
            epochKey.fill(0)
            signingKey.fill(0)
        }
    }
    /**
     * Returns 0 for an unknown circle. Otherwise it counts stored receipts, which are keyed one
     * per accepted join.
     */
    @Synchronized fun acceptedJoinCount(circleId: CircleId): Int =
        states[circleId]?.receipts?.size ?: 0
    /**
     * Returns a codec copy, or null when the circle or epoch is unknown or the copy fails.
     */
    @Synchronized fun manifest(circleId: CircleId, epoch: Long): CircleManifest? =
        states[circleId]?.manifests?.get(epoch)?.let(::copyManifest)
    @Synchronized fun currentManifest(circleId: CircleId): CircleManifest? =
        states[circleId]?.manifests?.values?.lastOrNull()?.let(::copyManifest)
    /**
     * Adds the key for an epoch of an existing circle. The stored manifests are checked as a
     * chain, the envelope must be allowed, and the local device must be able to receive that
     * epoch. The envelope is then opened. If a key for that epoch is already stored, nothing is
     * written. The result is true only when both the key bytes and the envelope encoding match,
     * which makes repeat calls idempotent.
     */
    @Synchronized fun openAndCommitEpochKey(
        envelope: CircleEpochKeyEnvelope,
        localRootIdentityId: CircleRootId,
        recipientNoisePrivateKey: ByteArray
    ): Boolean {
        if (storeHealth != CircleStateStoreHealth.HEALTHY) return false
        val state = states[envelope.circleId] ?: return false
        val chain = verifiedChain(state.manifests.values) ?: return false
        if (chain.validateEnvelope(envelope) != app.renbero.shared.circle.CircleEnvelopeResult.ALLOWED ||
            !chain.canReceiveEpoch(localRootIdentityId, envelope.recipientDeviceSerial, envelope.epoch)
        ) return false
        val signingKey = (resolveRootSigningKey(envelope.signerRootIdentityId) ?: return false).copyOf()
        val epochKey = CircleEpochKeyCrypto.open(
            envelope,
            recipientNoisePrivateKey,
            signingKey,
            Ed25519Keys::verify
        ) ?: return false
        // This check sits outside the try, so the wrong-sized key is zeroed here. The signing-key
        // copy is not part of this branch.
        if (epochKey.size != EPOCH_KEY_BYTES) {
            epochKey.fill(0)
            return false
        }
        return try {
            // The return inside let exits openAndCommitEpochKey, and the finally block still
            // zeroes both arrays.
            state.secrets[envelope.epoch]?.let {
                return it.key.contentEquals(epochKey) &&
                    it.envelope.encodeForComparison().contentEquals(envelope.encodeForComparison())
            }
            if (state.secrets.size >= maximumEpochsPerCircle) return false
            val updatedState = State(
                manifests = LinkedHashMap(state.manifests),
                secrets = LinkedHashMap(state.secrets),
                receipts = LinkedHashMap(state.receipts)
            )
            updatedState.secrets[envelope.epoch] = EpochSecret(
                envelope = copyEnvelope(envelope) ?: return false,
                key = epochKey.copyOf()
            )
            val nextStates = LinkedHashMap(states)
            nextStates[envelope.circleId] = updatedState
            if (!persist(nextStates)) return false
            states = nextStates
            true
        } finally {
            epochKey.fill(0)
            signingKey.fill(0)
        }
    }
    /**
     * The caller gets its own copy and is responsible for clearing it. null means the circle, the
     * epoch, or its key is absent.
     */
    @Synchronized fun epochKey(circleId: CircleId, epoch: Long): ByteArray? =
        states[circleId]?.secrets?.get(epoch)?.key?.copyOf()
    /**
     * The envelope is bound to one exact manifest: the SHA-256 of that epoch's stored manifest
     * encoding must equal the envelope's manifest hash. The sender is looked up by device serial,
     * and its signing key verifies the signature inside CircleIndexCrypto.open with the epoch key.
     * The result is true when open returns non-null. Both key copies are zeroed afterwards.
     */
    @Synchronized fun validateIndexEnvelope(envelope: CircleIndexEnvelope): Boolean {
        if (storeHealth != CircleStateStoreHealth.HEALTHY) return false
        val state = states[envelope.circleId] ?: return false
        val manifest = state.manifests[envelope.epoch] ?: return false
        if (!envelope.copyManifestHash().contentEquals(sha256(CircleManifestCodec.encode(manifest)))) {
            return false
        }
        // Searches the devices of all members in member order, and the first device with the
        // sender's serial is used.
        val signer = manifest.members.asSequence()
            .flatMap { it.devices.asSequence() }
            .firstOrNull { it.serial == envelope.senderDeviceSerial } ?: return false
        val epochKey = state.secrets[envelope.epoch]?.key?.copyOf() ?: return false
        val signerPublic = signer.copySigningPublicKey()
        return try {
            CircleIndexCrypto.open(envelope, epochKey) { message, signature ->
                Ed25519Keys.verify(signerPublic, message, signature)
            } != null
        } finally {
            epochKey.fill(0)
            signerPublic.fill(0)
        }
    }
    /**
     * Follows the same path as validateIndexEnvelope but returns the opened content. null means
     * the store is unhealthy, something is missing, the hash does not match, the sender is
     * unknown, or open fails.
     */
    @Synchronized fun openContentEnvelope(envelope: CircleContentEnvelope): CircleContent? {
        if (storeHealth != CircleStateStoreHealth.HEALTHY) return null
        val state = states[envelope.circleId] ?: return null
        val manifest = state.manifests[envelope.epoch] ?: return null
        if (!envelope.copyManifestHash().contentEquals(sha256(CircleManifestCodec.encode(manifest)))) {
            return null
        }
        val signer = manifest.members.asSequence()
            .flatMap { it.devices.asSequence() }
            .firstOrNull { it.serial == envelope.senderDeviceSerial } ?: return null
        val epochKey = state.secrets[envelope.epoch]?.key?.copyOf() ?: return null
        val signerPublic = signer.copySigningPublicKey()
        return try {
            CircleContentCrypto.open(envelope, epochKey) { message, signature ->
                Ed25519Keys.verify(signerPublic, message, signature)
            }
        } finally {
            epochKey.fill(0)
            signerPublic.fill(0)
        }
    }
    /**
     * Only checks that the manifest and key for the envelope's epoch are present. It does no hash,
     * signature or decryption check.
     */
    @Synchronized fun hasContentDependencies(envelope: CircleContentEnvelope): Boolean {
        if (storeHealth != CircleStateStoreHealth.HEALTHY) return false
        val state = states[envelope.circleId] ?: return false
        return state.manifests[envelope.epoch] != null && state.secrets[envelope.epoch] != null
    }
    /**
     * Storage is overwritten first. If that write throws, nothing in memory is touched and the
     * result is false. After a successful write, every held key is zeroed, the map is cleared, and
     * health returns to HEALTHY, because load treats blank content as an empty store.
     */
    @Synchronized fun panicWipe(): Boolean = try {
        storage.write("")
        states.values.forEach { state -> state.secrets.values.forEach { it.key.fill(0) } }
        states.clear()
        storeHealth = CircleStateStoreHealth.HEALTHY
        true
    } catch (_: Exception) {
        false
    }
    /**
     * Parses the blob in stages. All records are read first. Then the manifest chains are checked,
     * then keys and receipts are attached, since they depend on manifests that can appear anywhere
     * in the file. Any require, error or decode failure throws and is caught at the end.
     */
    private fun load() {
        val encoded = try {
            storage.read()
        } catch (_: Exception) {
            storeHealth = CircleStateStoreHealth.CORRUPT_OR_UNAVAILABLE
            return
        }
        if (encoded.isBlank()) return
        try {
            // Trailing empty lines, such as the one left by persist's final newline, are dropped.
            // Example: "circle-state-v1\nM|x\n" splits into three strings. The last non-empty
            // index is 1, so two lines remain.
            val lines = encoded.split('\n')
                .let { all -> all.indexOfLast(String::isNotEmpty).let { if (it >= 0) all.subList(0, it + 1) else emptyList() } }
            // The first line must equal FORMAT, and no blank line may appear between records.
            require(lines.firstOrNull() == FORMAT && lines.drop(1).none(String::isBlank))
            val nextStates = linkedMapOf<CircleId, State>()
            val pendingKeys = mutableListOf<EpochSecret>()
            val pendingReceipts = mutableListOf<CircleJoinReceipt>()
            // Base64url output contains no '|', so the part counts are exact: M and R records have
            // 2 parts, K records have 3.
            lines.drop(1).forEach { line ->
                val parts = line.split('|')
                when (parts.firstOrNull() ?: error("unknown circle state record")) {
                    MANIFEST_RECORD -> {
                        require(parts.size == 2)
                        val manifest = CircleManifestCodec.decode(parts[1].decode64())
                            ?: error("invalid manifest")
                        // A circle entry is created only while the circle limit has room.
                        val state = nextStates.getOrPut(manifest.circleId) {
                            require(nextStates.size < maximumCircles)
                            State()
                        }
                        require(state.manifests.size < maximumEpochsPerCircle)
                        // A second manifest for the same circle and epoch rejects the whole blob.
                        require(state.manifests.put(manifest.epoch, manifest) == null)
                    }
                    KEY_RECORD -> {
                        require(parts.size == 3)
                        pendingKeys += EpochSecret(
                            envelope = CircleEpochKeyEnvelopeCodec.decode(parts[1].decode64())
                                ?: error("invalid epoch envelope"),
                            key = parts[2].decode64().also { require(it.size == EPOCH_KEY_BYTES) }
                        )
                    }
                    RECEIPT_RECORD -> {
                        require(parts.size == 2)
                        pendingReceipts += CircleJoinReceiptCodec.decode(parts[1].decode64())
                            ?: error("invalid join receipt")
                    }
                    else -> error("unknown circle state record")
                }
            }
            // Manifests are put in epoch order and checked as a chain from the lowest epoch. The
            // map is then refilled in ascending order, so lastOrNull elsewhere sees the highest
            // loaded epoch.
            nextStates.values.forEach { state ->
                val ordered = state.manifests.toSortedMap()
                require(verifiedChain(ordered.values) != null)
                state.manifests.clear()
                state.manifests.putAll(ordered)
            }
            // Each key needs a loaded circle and an envelope allowed by that circle's chain. At
            // most one key per epoch is accepted.
            pendingKeys.forEach { secret ->
                val state = nextStates[secret.envelope.circleId] ?: error("epoch key without manifest")
                val chain = verifiedChain(state.manifests.values) ?: error("invalid manifest chain")
                require(chain.validateEnvelope(secret.envelope) == CircleEnvelopeResult.ALLOWED)
                require(state.secrets.size < maximumEpochsPerCircle)
                require(state.secrets.put(secret.envelope.epoch, secret) == null)
            }
            val inviteHashes = linkedSetOf<String>()
            val joinHashes = linkedSetOf<String>()
            val replayValidator = CircleJoinTransitionValidator(
                hash = { sha256(it) },
                verifySignature = Ed25519Keys::verify
            )
            // Each receipt must name, by next-manifest hash, a stored manifest whose predecessor
            // epoch is also stored. Example: a receipt pointing at epoch 4 needs epoch 3.
            // validateStoredAnchor then checks that pair. The invite and join hash sets span all
            // circles, so a duplicate anywhere in the file fails the load.
            pendingReceipts.forEach { receipt ->
                val state = nextStates[receipt.circleId] ?: error("receipt without circle")
                require(state.receipts.size < maximumEpochsPerCircle)
                val next = state.manifests.values.firstOrNull {
                    sha256(CircleManifestCodec.encode(it)).contentEquals(receipt.copyNextManifestHash())
                } ?: error("receipt without next manifest")
                val previous = state.manifests[next.epoch - 1]
                    ?: error("receipt without previous manifest")
                require(
                    replayValidator.validateStoredAnchor(previous, next, receipt) ==
                        CircleJoinTransitionResult.ALLOWED
                )
                require(inviteHashes.add(receipt.copyInviteHash().toHex()))
                require(joinHashes.add(receipt.copyJoinHash().toHex()))
                val encoded = CircleJoinReceiptCodec.encode(receipt)
                require(state.receipts.put(sha256(encoded).toHex(), receipt) == null)
            }
            // A manifest that adds members must be backed by an accepted join receipt.
            nextStates.values.forEach { state ->
                val acceptedNextHashes = state.receipts.values.map { it.copyNextManifestHash().toHex() }.toSet()
                // zipWithNext pairs consecutive stored epochs, for example 1,2,3 into (1,2) and
                // (2,3). A pair whose later manifest has a root id missing from the earlier one
                // needs a receipt pointing at that manifest's hash.
                state.manifests.values.zipWithNext().forEach { (previous, next) ->
                    if (next.members.any { previous.member(it.rootIdentityId) == null }) {
                        val nextHash = sha256(CircleManifestCodec.encode(next)).toHex()
                        require(acceptedNextHashes.contains(nextHash))
                    }
                }
            }
            // The field is assigned only after every record and cross-check has passed.
            states = nextStates
        } catch (_: Exception) {
            // On any failure nothing parsed is kept, and health becomes CORRUPT_OR_UNAVAILABLE.
            // Commits and envelope opens then refuse until panicWipe.
            states.values.forEach { state -> state.secrets.values.forEach { it.key.fill(0) } }
            states.clear()
            storeHealth = CircleStateStoreHealth.CORRUPT_OR_UNAVAILABLE
        }
    }
    /**
     * Rewrites the whole store on every call, in a fixed order. Circles are ordered by hex id.
     * Within each circle, manifests go by epoch, receipts by their hash key, and keys by epoch.
     * Each record is a tag plus unpadded Base64url fields joined by '|', and each key record
     * carries the envelope and the raw key bytes. Any exception yields false and leaves health
     * unchanged.
     */
    private fun persist(next: Map<CircleId, State>): Boolean = try {
        storage.write(
            buildList {
                add(FORMAT)
                next.entries.sortedBy { it.key.copyBytes().toHex() }.forEach { (_, state) ->
                    state.manifests.toSortedMap().values.forEach {
                        add("$MANIFEST_RECORD|${Base64.getUrlEncoder().withoutPadding().encodeToString(CircleManifestCodec.encode(it))}")
                    }
                    state.receipts.toSortedMap().values.forEach {
                        add("$RECEIPT_RECORD|${Base64.getUrlEncoder().withoutPadding().encodeToString(CircleJoinReceiptCodec.encode(it))}")
                    }
                    state.secrets.toSortedMap().values.forEach {
                        add(
                            "$KEY_RECORD|${Base64.getUrlEncoder().withoutPadding().encodeToString(CircleEpochKeyEnvelopeCodec.encode(it.envelope))}" +
                                "|${Base64.getUrlEncoder().withoutPadding().encodeToString(it.key)}"
                        )
                    }
                }
            }.joinToString("\n", postfix = "\n")
        )
        true
    } catch (_: Exception) {
        false
    }
    /**
     * Returns null for an empty collection, for one larger than the epoch limit, or when any
     * manifest is not ALLOWED in epoch order. Callers use the returned chain for envelope and
     * receive checks.
     */
    private fun verifiedChain(manifests: Collection<CircleManifest>): CircleManifestChain? {
        if (manifests.isEmpty() || manifests.size > maximumEpochsPerCircle) return null
        // The chain is anchored at the lowest stored epoch.
        val chain = CircleManifestChain(
            resolveRootSigningKey = resolveRootSigningKey,
            verifySignature = Ed25519Keys::verify,
            hashManifest = { MessageDigest.getInstance("SHA-256").digest(it) },
            initialEpoch = manifests.minOf { it.epoch }
        )
        manifests.sortedBy { it.epoch }.forEach { if (chain.apply(it) != CircleApplyResult.ALLOWED) return null }
        return chain
    }
    /**
     * A codec round trip gives a detached copy. null means the value does not decode back from its
     * own encoding.
     */
    private fun copyManifest(value: CircleManifest): CircleManifest? =
        CircleManifestCodec.decode(CircleManifestCodec.encode(value))
    private fun copyEnvelope(value: CircleEpochKeyEnvelope): CircleEpochKeyEnvelope? =
        CircleEpochKeyEnvelopeCodec.decode(CircleEpochKeyEnvelopeCodec.encode(value))
    /**
     * Manifests and envelopes are compared by their codec encodings, byte for byte.
     */
    private fun CircleManifest.encodeForComparison(): ByteArray = CircleManifestCodec.encode(this)
    private fun CircleEpochKeyEnvelope.encodeForComparison(): ByteArray =
        CircleEpochKeyEnvelopeCodec.encode(this)
    private fun sha256(value: ByteArray): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(value)
    /**
     * Uses the URL-safe decoder, which accepts the unpadded text persist writes. Bad input throws
     * IllegalArgumentException, which load catches.
     */
    private fun String.decode64(): ByteArray = Base64.getUrlDecoder().decode(this)
    /**
     * Two lowercase hex digits per byte, taken as unsigned. Example: -1 becomes "ff" and 10
     * becomes "0a".
     */
    private fun ByteArray.toHex(): String =
        joinToString("") { byte -> "%02x".format(byte) }
    /**
     * manifests and secrets are keyed by epoch, and receipts by the hex SHA-256 of the receipt
     * encoding.
     */
    private data class State(
        val manifests: LinkedHashMap<Long, CircleManifest> = linkedMapOf(),
        val secrets: LinkedHashMap<Long, EpochSecret> = linkedMapOf(),
        val receipts: LinkedHashMap<String, CircleJoinReceipt> = linkedMapOf()
    )
    /**
     * key holds the opened epoch key of EPOCH_KEY_BYTES. It is zeroed by panicWipe, by a failed
     * load, and on failed writes in the epoch-key commit paths.
     */
    private data class EpochSecret(
        val envelope: CircleEpochKeyEnvelope,
        val key: ByteArray
    ) {
        // The key bytes are left out of the text form.
        override fun toString(): String = "EpochSecret(envelope=$envelope, key=<redacted>)"
    }
    /**
     * The two maxima are the constructor defaults. FORMAT must be the first stored line, and M, R
     * and K tag manifest, receipt and key records.
     */
    companion object {
        const val MAXIMUM_CIRCLES = 128
        const val MAXIMUM_EPOCHS_PER_CIRCLE = 256
        private const val FORMAT = "circle-state-v1"
        private const val MANIFEST_RECORD = "M"
        private const val RECEIPT_RECORD = "R"
        private const val KEY_RECORD = "K"
        private const val EPOCH_KEY_BYTES = 32
    }
}
