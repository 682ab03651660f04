/*
 * Runs circle membership from this device's side: creating a circle, issuing and revoking signed
 * invites carried as QR text, checking and answering an invite as a joiner, approving joins or
 * removing members as an approver, and handing out per-epoch content keys. Each change to an
 * existing circle builds a manifest for the next epoch, with SHA-256 of the current encoded
 * manifest as its previous hash, and signs it with the local identity. It then commits the
 * manifest together with a fresh 32-byte epoch key sealed to this device, and only after that
 * sends the manifest and per-device sealed keys over the mesh. Join requests reach the inbox store
 * as INVITE and JOIN_REQUEST frames, where pendingPairs matches them by invite hash for approval.
 * Private key bytes and epoch keys fetched for a step are zero-filled in finally blocks once used.
 */
package app.renbero.circle

import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.mesh.MeshEngine
import app.renbero.mesh.PairingVerifyResult
import app.renbero.shared.circle.CircleDevice
import app.renbero.shared.circle.CircleDiscoveryOffer
import app.renbero.shared.circle.CircleEnrollmentQr
import app.renbero.shared.circle.CircleEnrollmentQrCodec
import app.renbero.shared.circle.CircleEpochKeyEnvelopeCodec
import app.renbero.shared.circle.CircleEpochKeyRequest
import app.renbero.shared.circle.CircleEpochKeyRequestCodec
import app.renbero.shared.circle.CircleEpochKeyRequestIssuer
import app.renbero.shared.circle.CircleId
import app.renbero.shared.circle.CircleInvite
import app.renbero.shared.circle.CircleInviteCodec
import app.renbero.shared.circle.CircleInviteValidator
import app.renbero.shared.circle.CircleJoinReceipt
import app.renbero.shared.circle.CircleJoinReceiptCodec
import app.renbero.shared.circle.CircleJoinReceiptIssuer
import app.renbero.shared.circle.CircleJoinRequest
import app.renbero.shared.circle.CircleJoinRequestCodec
import app.renbero.shared.circle.CircleJoinResult
import app.renbero.shared.circle.CircleManifest
import app.renbero.shared.circle.CircleManifestCodec
import app.renbero.shared.circle.CircleManifestIssuer
import app.renbero.shared.circle.CircleMember
import app.renbero.shared.circle.CircleRole
import app.renbero.shared.circle.CircleRootId
import app.renbero.shared.circle.CircleTransportCodec
import app.renbero.shared.circle.CircleTransportKind
import app.renbero.shared.trust.DeviceSerial
import app.renbero.shared.trust.PairingCapability
import app.renbero.shared.trust.PairingQrTextCodec

import java.security.MessageDigest

/**
 * Holds no mutable state of its own. All circle state is read from and committed to the state
 * store, invite state lives in the invite store, and per-peer key delivery progress lives in the
 * delivery tracker. Every role and device check re-reads the current manifest on each call.
 */
class CircleEnrollmentService(
    private val identity: IdentityKeys,
    private val mesh: MeshEngine,
    private val stateStore: CircleStateStore,
    private val dispatcher: CircleControlDispatcher,
    private val inboxStore: CircleControlInboxStore,
    private val deliveryTracker: CircleDeliveryTracker,
    private val inviteStore: ActiveCircleInviteStore,
) {
    fun createCircle(nowMs: Long = System.currentTimeMillis()): Pair<CircleEnrollmentResult, CircleId?> {
        // A negative clock value or an unhealthy state store fails the call before any random
        // bytes or signatures are produced, so nothing is left half created.
        if (nowMs < 0L || stateStore.health() != CircleStateStoreHealth.HEALTHY) {
            return CircleEnrollmentResult.STORAGE_UNAVAILABLE to null
        }
        // The circle id is 16 random bytes. No existing circle is consulted for collisions.
        val circleId = CircleId(NoiseCrypto.secureRandomBytes(16))
        val rootId = localRootId()
        val serial = localDeviceSerial()
        // The first manifest has epoch 1 and the local root as signer. Its only member is the
        // local root as OWNER, with one device made from this device's serial and public keys. Its
        // signature field is empty until the issuer signs it.
        val unsigned = CircleManifest(
            circleId,
            1L,
            ByteArray(32),
            nowMs,
            rootId,
            listOf(
                CircleMember(
                    rootId,
                    CircleRole.OWNER,
                    1L,
                    listOf(CircleDevice(serial, identity.signingPublicKey(), identity.staticPublicKey())),
                ),
            ),
            ByteArray(0),
        )
        // The signature has to be applied before hashing, because the epoch key envelope below
        // binds to SHA-256 of the signed, encoded manifest.
        val manifest = CircleManifestIssuer.issue(unsigned, identity::signWithIdentity)
        val epochKey = NoiseCrypto.secureRandomBytes(32)
        val staticKey = identity.staticPrivateKey()
        try {
            // Seals the new epoch key for epoch 1 to this device's own static public key, so the
            // committed state holds a copy that this device can open later.
            val envelope = CircleEpochKeyCrypto.seal(
                circleId,
                1L,
                serial,
                sha256(CircleManifestCodec.encode(manifest)),
                rootId,
                identity.staticPublicKey(),
                epochKey,
                identity::signWithIdentity,
            )
            // A false result from the commit is reported as STORAGE_UNAVAILABLE with a null id,
            // the same outcome as the health check above.
            val committed = stateStore.commitInitialCircle(manifest, envelope, rootId, staticKey)
            return if (committed) CircleEnrollmentResult.CREATED to circleId else CircleEnrollmentResult.STORAGE_UNAVAILABLE to null
        } finally {
            // Both arrays are wiped even if sealing or committing throws.
            epochKey.fill(0)
            staticKey.fill(0)
        }
    }

    /**
     * Shortcut for an invite that is not discoverable and has an empty label. Only the QR text of
     * the stored invite is returned, or null whenever createInvite would return null.
     */
    fun createInviteQr(
        circleId: CircleId,
        role: CircleRole = CircleRole.MEMBER,
        nowMs: Long = System.currentTimeMillis(),
    ): String? = createInvite(circleId, role, "", false, nowMs)?.enrollmentBundle

    /**
     * Only the signing OWNER of the current manifest, acting from a device listed under its own
     * member entry, can issue an invite. At most one invite per circle stays active: an existing
     * one is revoked through an epoch rotation before the new invite is made. The result is
     * returned only if the invite store accepts it.
     */
    fun createInvite(
        circleId: CircleId,
        role: CircleRole = CircleRole.MEMBER,
        publicLabel: String = "",
        discoverable: Boolean = true,
        nowMs: Long = System.currentTimeMillis(),
    ): ActiveCircleInvite? {
        // The label must carry no leading or trailing whitespace and fit in 48 UTF-8 bytes. For
        // example, 16 three-byte characters (48 bytes) pass, while 17 of them (51 bytes) return
        // null.
        if (
            inviteStore.health() != ActiveCircleInviteStoreHealth.HEALTHY ||
            publicLabel != publicLabel.trim() ||
            publicLabel.encodeToByteArray().size > 48
        ) return null
        val manifest = stateStore.currentManifest(circleId) ?: return null
        val localRoot = localRootId()
        manifest.member(localRoot) ?: return null
        // Requires the current manifest to have been signed by this root, and this root to be
        // OWNER. Offered roles are limited to ADMIN or MEMBER, so OWNER can never be handed out by
        // invite.
        if (
            manifest.signerRootIdentityId != localRoot ||
            manifest.member(localRoot)?.role != CircleRole.OWNER ||
            role !in setOf(CircleRole.ADMIN, CircleRole.MEMBER)
        ) return null
        val serial = localDeviceSerial()
        // The inviting device's serial goes into the signed invite, and inspect later checks it
        // against the pairing code, so this device has to be listed in the manifest.
        if (manifest.member(localRoot)?.devices?.any { it.serial == serial } != true) return null
        // If an active invite already exists for this circle, the epoch is rotated first and the
        // old invite is marked REVOKED only when the rotation commits. The method then calls
        // itself, so the replacement reads the rotated manifest and carries the new epoch and
        // hash. A failed rotation returns null and leaves the old invite in place.
        inviteStore.active(nowMs) { cid -> stateStore.currentManifest(cid)?.epoch }
            .firstOrNull { it.circleId == circleId }?.let { previous ->
                if (!rotateEpochForInviteRevocation(circleId, nowMs)) return null
                inviteStore.mark(previous.id, ActiveCircleInviteStatus.REVOKED)
                return createInvite(circleId, role, publicLabel, discoverable, nowMs)
            }
        // The unsigned invite binds the circle, the current epoch and the manifest hash, the
        // inviter's root and device, the offered role, the validity window and a fresh 16-byte
        // challenge. The joiner echoes that challenge in its join request.
        val unsigned = CircleInvite(
            circleId,
            manifest.epoch,
            sha256(CircleManifestCodec.encode(manifest)),
            localRoot,
            serial,
            role,
            nowMs,
            // Invites stay valid for five minutes.
            nowMs + 300_000L,
            NoiseCrypto.secureRandomBytes(16),
            ByteArray(0),
        )
        // Rebuilds the invite with the signature over encodeForSigning of the unsigned form. The
        // signature field itself is not part of what gets signed.
        val invite = CircleInvite(
            unsigned.circleId,
            unsigned.epoch,
            unsigned.copyManifestHash(),
            unsigned.inviterRootIdentityId,
            unsigned.inviterDeviceSerial,
            unsigned.offeredRole,
            unsigned.issuedAtMs,
            unsigned.expiresAtMs,
            unsigned.copyChallenge(),
            identity.signWithIdentity(CircleInviteCodec.encodeForSigning(unsigned)),
        )
        // The QR text pairs a mesh pairing offer with the signed invite. The offer's SAS is stored
        // beside the invite so it can be shown to the person joining.
        val pairing = mesh.createPairingOffer(nowMs)
        val qr = CircleEnrollmentQrCodec.encode(CircleEnrollmentQr(pairing.code, invite))
        val active = ActiveCircleInvite(
            sha256(CircleInviteCodec.encode(invite)).toHex(),
            circleId,
            manifest.epoch,
            qr,
            pairing.sas,
            publicLabel,
            manifest.members.size,
            invite.issuedAtMs,
            invite.expiresAtMs,
            discoverable,
            ActiveCircleInviteStatus.ACTIVE,
        )
        return active.takeIf { inviteStore.put(it) }
    }

    /**
     * Prunes expired invites and tells the invite store each known circle's current epoch before
     * listing. This is the only listing method here that runs these housekeeping steps first.
     */
    fun activeInvites(nowMs: Long = System.currentTimeMillis()): List<ActiveCircleInvite> {
        inviteStore.prune(nowMs)
        stateStore.snapshot().forEach { summary ->
            inviteStore.invalidateEpoch(summary.circleId, summary.currentEpoch)
        }
        return inviteStore.active(nowMs) { cid -> stateStore.currentManifest(cid)?.epoch }
    }

    /**
     * Lists active invites with the discoverable flag set, without the pruning and epoch pass done
     * in activeInvites.
     */
    fun discoverableInvites(nowMs: Long = System.currentTimeMillis()): List<ActiveCircleInvite> =
        inviteStore.active(nowMs) { cid -> stateStore.currentManifest(cid)?.epoch }.filter { it.discoverable }

    /**
     * Builds one discovery offer per discoverable invite, each echoing the caller's scan nonce. If
     * an offer's construction throws, that invite is dropped and the others are still returned.
     */
    fun discoveryOffers(scanNonce: ByteArray, nowMs: Long): List<CircleDiscoveryOffer> =
        discoverableInvites(nowMs).mapNotNull { invite ->
            runCatching {
                CircleDiscoveryOffer(
                    scanNonce,
                    nowMs,
                    invite.memberCount,
                    invite.publicLabel,
                    invite.enrollmentBundle,
                )
            }.getOrNull()
        }

    fun setInviteDiscoverable(id: String, discoverable: Boolean): Boolean =
        inviteStore.setDiscoverable(id, discoverable)

    /**
     * Only an invite with ACTIVE status can be revoked. The epoch is rotated first, and the status
     * is set to REVOKED only once that rotation has committed. A missing invite or a failed
     * rotation returns false and changes nothing.
     */
    fun revokeInvite(id: String, nowMs: Long = System.currentTimeMillis()): Boolean {
        val invite = inviteStore.snapshot().firstOrNull { it.id == id && it.status == ActiveCircleInviteStatus.ACTIVE }
            ?: return false
        if (!rotateEpochForInviteRevocation(invite.circleId, nowMs)) return false
        return inviteStore.mark(id, ActiveCircleInviteStatus.REVOKED)
    }

    /**
     * Joiner-side check of scanned QR text. It touches no local state beyond what
     * mesh.inspectPairingCode does. advertisedMemberCount is passed through unchecked from the
     * caller.
     */
    fun inspect(qrText: String, nowMs: Long = System.currentTimeMillis(), advertisedMemberCount: Int? = null): CircleEnrollmentCandidate? {
        val qr = CircleEnrollmentQrCodec.decode(qrText) ?: return null
        val pairing = PairingQrTextCodec.decode(qr.pairingCode) ?: return null
        // The pairing code must advertise the CIRCLES capability, or the text is not treated as a
        // circle enrollment.
        if (PairingCapability.CIRCLES !in pairing.capabilities) return null
        val candidate = mesh.inspectPairingCode(qr.pairingCode, nowMs) ?: return null
        // Binds the invite to the device in the pairing code. The serials must match, and SHA-256
        // of the pairing signing key must equal the inviter's root id, the same root-id-from-key
        // rule that pendingJoins uses for requesters.
        if (pairing.deviceSerial != qr.invite.inviterDeviceSerial) return null
        if (!sha256(pairing.deviceSigningPublicKey).contentEquals(qr.invite.inviterRootIdentityId.copyBytes())) return null
        // The validity window is inclusive at both ends, so issuedAtMs <= nowMs <= expiresAtMs.
        // The invite signature is checked against the signing key taken from the pairing code.
        if (
            nowMs > qr.invite.expiresAtMs ||
            qr.invite.issuedAtMs > nowMs ||
            !Ed25519Keys.verify(
                pairing.deviceSigningPublicKey,
                CircleInviteCodec.encodeForSigning(qr.invite),
                qr.invite.copySignature(),
            )
        ) return null
        // The candidate keeps the original QR text, so confirmAndRequestJoin decodes it again
        // rather than trusting the candidate's other fields.
        return CircleEnrollmentCandidate(
            qrText,
            candidate.peerHex,
            candidate.displayName,
            candidate.fingerprint,
            candidate.sas,
            qr.invite.circleId,
            advertisedMemberCount,
            qr.invite.offeredRole,
            candidate.readiness,
        )
    }

    /**
     * Confirms pairing with the SAS the user typed, then sends the inviter the invite and a signed
     * join request as two transport frames. Both frames are dispatched locally and must be
     * accepted before anything goes over the mesh.
     */
    fun confirmAndRequestJoin(
        candidate: CircleEnrollmentCandidate,
        enteredSas: String,
        nowMs: Long = System.currentTimeMillis(),
    ): CircleEnrollmentResult {
        val qr = CircleEnrollmentQrCodec.decode(candidate.qrText) ?: return CircleEnrollmentResult.INVALID_QR
        when (
            mesh.confirmPairing(candidate.peerHex, qr.pairingCode, enteredSas, nowMs)
        ) {
            // REPLAYED is treated like VERIFIED, so confirming an already-confirmed pairing still
            // builds and sends a join request. Any result not listed below maps to
            // STORAGE_UNAVAILABLE.
            PairingVerifyResult.VERIFIED,
            PairingVerifyResult.REPLAYED -> Unit
            PairingVerifyResult.SAS_MISMATCH -> return CircleEnrollmentResult.SAS_MISMATCH
            PairingVerifyResult.EXPIRED,
            PairingVerifyResult.NOT_YET_VALID -> return CircleEnrollmentResult.EXPIRED
            PairingVerifyResult.NOT_READY,
            PairingVerifyResult.WRONG_PEER -> return CircleEnrollmentResult.INVITER_NOT_NEARBY
            else -> return CircleEnrollmentResult.STORAGE_UNAVAILABLE
        }
        // The join request reuses the invite's challenge and offered role, and it is signed twice
        // by makeJoin.
        val request = makeJoin(qr.invite, nowMs)
        val inviteFrame = transport(CircleTransportKind.INVITE, CircleInviteCodec.encode(qr.invite)) ?: return CircleEnrollmentResult.INVALID_QR
        val requestFrame = transport(CircleTransportKind.JOIN_REQUEST, CircleJoinRequestCodec.encode(request)) ?: return CircleEnrollmentResult.INVALID_QR
        // Both frames are dispatched even if the first is not accepted. Sending over the mesh
        // happens only if both acks are accepted.
        val inviteAck = dispatcher.dispatch(candidate.peerHex, inviteFrame, nowMs)
        val requestAck = dispatcher.dispatch(candidate.peerHex, requestFrame, nowMs)
        if (!inviteAck.acceptedForAck || !requestAck.acceptedForAck) return CircleEnrollmentResult.STORAGE_UNAVAILABLE
        // peerHex must be exactly 16 lowercase hex characters. Anything else is reported as
        // IDENTITY_MISMATCH, even though both frames were already dispatched above.
        val peerId = candidate.peerHex.hexToBytesOrNull() ?: return CircleEnrollmentResult.IDENTITY_MISMATCH
        // The invite frame goes first. If it cannot be sent, the join request is not attempted and
        // the result is TRANSPORT_UNAVAILABLE.
        return if (
            mesh.sendCircleControlMessage(peerId, inviteFrame) &&
            mesh.sendCircleControlMessage(peerId, requestFrame)
        ) CircleEnrollmentResult.JOIN_REQUEST_SENT else CircleEnrollmentResult.TRANSPORT_UNAVAILABLE
    }

    /**
     * Summaries of valid, unanswered join requests. Each is keyed by invite hash, which is the id
     * approvePendingJoin accepts, and its root id is SHA-256 of the requester's root signing key.
     */
    fun pendingJoins(nowMs: Long = System.currentTimeMillis()): List<PendingCircleJoin> =
        pendingPairs(nowMs).map { pair ->
            PendingCircleJoin(
                pair.inviteHash,
                pair.invite.circleId,
                pair.peerHex,
                CircleRootId(sha256(pair.request.copyRootSigningPublicKey())),
                pair.request.requestedRole,
                pair.request.requestedAtMs,
            )
        }

    fun approvePendingJoin(id: String, nowMs: Long = System.currentTimeMillis()): CircleEnrollmentResult {
        // Recomputes the pending pairs, so a request that expired or stopped validating since it
        // was listed now gives NO_PENDING_REQUEST.
        val pair = pendingPairs(nowMs).firstOrNull { it.inviteHash == id } ?: return CircleEnrollmentResult.NO_PENDING_REQUEST
        val current = stateStore.currentManifest(pair.invite.circleId) ?: return CircleEnrollmentResult.NO_PENDING_REQUEST
        val rootId = localRootId()
        val approverRole = current.member(rootId)?.role ?: return CircleEnrollmentResult.UNAUTHORIZED
        // OWNER can approve any request. ADMIN can approve MEMBER requests only. For example, an
        // ADMIN approving a request for ADMIN gets UNAUTHORIZED, and a MEMBER approver always
        // does.
        if (
            approverRole !in setOf(CircleRole.OWNER, CircleRole.ADMIN) ||
            (pair.request.requestedRole == CircleRole.ADMIN && approverRole != CircleRole.OWNER)
        ) return CircleEnrollmentResult.UNAUTHORIZED
        // The validator builds the new member entry. A null result means the invite and request no
        // longer fit the current manifest.
        val proposed = CircleInviteValidator(::sha256, Ed25519Keys::verify)
            .proposedMember(current, pair.invite, pair.request, nowMs) ?: return CircleEnrollmentResult.NO_PENDING_REQUEST
        // The next manifest is epoch + 1, chained to SHA-256 of the current one. Its members are
        // re-sorted by root id bytes, so the order does not depend on the order in which members
        // joined.
        val approved = CircleManifest(
            current.circleId,
            current.epoch + 1L,
            sha256(CircleManifestCodec.encode(current)),
            nowMs,
            rootId,
            sortedByRoot(current.members + proposed),
            ByteArray(0),
        )
        val signed = CircleManifestIssuer.issue(approved, identity::signWithIdentity)
        val serial = localDeviceSerial()
        // The approving device must be listed under the approver, because its serial is written
        // into the receipt.
        if (current.member(rootId)?.devices?.any { it.serial == serial } != true) return CircleEnrollmentResult.UNAUTHORIZED
        // The receipt binds the hashes of the invite, the request and the new signed manifest. It
        // names the new member's root, its device and its role, and the approving root and device.
        // single() throws unless the proposed member has exactly one device.
        val receiptUnsigned = CircleJoinReceipt(
            current.circleId,
            sha256(CircleInviteCodec.encode(pair.invite)),
            sha256(CircleJoinRequestCodec.encode(pair.request)),
            sha256(CircleManifestCodec.encode(signed)),
            proposed.rootIdentityId,
            proposed.devices.single().serial,
            proposed.role,
            nowMs,
            rootId,
            serial,
            ByteArray(0),
        )
        val receipt = CircleJoinReceiptIssuer.issue(receiptUnsigned, identity::signWithIdentity)
        // All three frames are built before any key is generated, so a codec rejection returns
        // early with nothing committed.
        val receiptFrame = transport(CircleTransportKind.JOIN_RECEIPT, CircleJoinReceiptCodec.encode(receipt)) ?: return CircleEnrollmentResult.STORAGE_UNAVAILABLE
        val oldFrame = transport(CircleTransportKind.MANIFEST, CircleManifestCodec.encode(current)) ?: return CircleEnrollmentResult.STORAGE_UNAVAILABLE
        val newFrame = transport(CircleTransportKind.MANIFEST, CircleManifestCodec.encode(signed)) ?: return CircleEnrollmentResult.STORAGE_UNAVAILABLE
        val epochKey = NoiseCrypto.secureRandomBytes(32)
        try {
            // Seals the new epoch's key to this device's own static key for the committed state,
            // as createCircle does.
            val envelope = CircleEpochKeyCrypto.seal(
                signed.circleId,
                signed.epoch,
                serial,
                sha256(CircleManifestCodec.encode(signed)),
                rootId,
                identity.staticPublicKey(),
                epochKey,
                identity::signWithIdentity,
            )
            val transitionKey = identity.staticPrivateKey()
            // The state store receives the invite, request, receipt, manifest and envelope in one
            // call. The private key array is wiped however the call ends.
            val committed = try {
                stateStore.commitJoinTransitionWithEpochKey(
                    pair.invite,
                    pair.request,
                    receipt,
                    signed,
                    envelope,
                    rootId,
                    transitionKey,
                    nowMs,
                )
            } finally {
                transitionKey.fill(0)
            }
            // ALLOWED and REPLAYED both continue, so re-approving an already committed join
            // resends the frames and keys. Other results return STORAGE_UNAVAILABLE or
            // NO_PENDING_REQUEST without sending anything.
            if (committed !in setOf(CircleJoinCommitResult.ALLOWED, CircleJoinCommitResult.REPLAYED)) {
                return if (committed == CircleJoinCommitResult.STORAGE_UNAVAILABLE) CircleEnrollmentResult.STORAGE_UNAVAILABLE else CircleEnrollmentResult.NO_PENDING_REQUEST
            }
            // After the commit, the invite is marked CONSUMED, the invite store learns the new
            // epoch, and both inbox records are removed so the pair stops appearing in
            // pendingJoins.
            inviteStore.mark(pair.inviteHash, ActiveCircleInviteStatus.CONSUMED)
            inviteStore.invalidateEpoch(signed.circleId, signed.epoch)
            inboxStore.removeAll(setOf(pair.inviteRecordId, pair.joinRecordId))
            var complete = true
            // Every other device gets, in this order, the old manifest, the original invite and
            // join request frames, the receipt and then the new manifest. That covers each object
            // the receipt and the new manifest refer to by hash, with the old manifest first.
            val deliveredNonApprover = listOf(oldFrame, pair.inviteCt, pair.joinCt, receiptFrame, newFrame)
            val hash = sha256(CircleManifestCodec.encode(signed))
            // Iterates the new manifest, so the new member's device is included. Only the
            // approving device, matched by serial, is skipped.
            signed.members.forEach { member ->
                member.devices.forEach { device ->
                    if (device.serial == serial) return@forEach
                    val envelopeForDevice = CircleEpochKeyCrypto.seal(
                        signed.circleId,
                        signed.epoch,
                        device.serial,
                        hash,
                        rootId,
                        device.copyNoisePublicKey(),
                        epochKey,
                        identity::signWithIdentity,
                    )
                    val envelopeFrame = transport(CircleTransportKind.EPOCH_KEY, CircleEpochKeyEnvelopeCodec.encode(envelopeForDevice))
                        ?: return CircleEnrollmentResult.STORAGE_UNAVAILABLE
                    val recipientId = NoiseCrypto.peerIdFromStatic(device.copyNoisePublicKey())
                    // Each of the five frames is sent directly, and any failed send marks the
                    // result partial without stopping the loop.
                    deliveredNonApprover.forEach { wire ->
                        if (!mesh.sendCircleControlMessage(recipientId, wire)) complete = false
                    }
                    // The epoch key goes through the queue rather than a direct send, and the
                    // packet id is recorded so delivery can be tracked per peer and later retried.
                    val queuePacketId = mesh.queueCircleControlMessage(recipientId, device.copyNoisePublicKey(), envelopeFrame)
                    if (queuePacketId == null || !deliveryTracker.recordEpochKeyQueued(signed.circleId, signed.epoch, recipientId.toHex(), queuePacketId)) complete = false
                }
            }
            // DELIVERY_PARTIAL still means the join has been committed. Only some frames or key
            // queues failed.
            return if (complete) CircleEnrollmentResult.APPROVED else CircleEnrollmentResult.DELIVERY_PARTIAL
        } finally {
            epochKey.fill(0)
        }
    }

    /**
     * Returns one summary per member of the current manifest, or an empty list for an unknown
     * circle.
     */
    fun members(circleId: CircleId): List<CircleMemberSummary> {
        val manifest = stateStore.currentManifest(circleId) ?: return emptyList()
        val localRoot = localRootId()
        val localRole = manifest.member(localRoot)?.role
        return manifest.members.map { member ->
            CircleMemberSummary(
                member.rootIdentityId,
                member.role,
                member.devices.size,
                member.rootIdentityId == localRoot,
                member.rootIdentityId != localRoot &&
                    member.role != CircleRole.OWNER &&
                    (localRole == CircleRole.OWNER || localRole == CircleRole.ADMIN && member.role == CircleRole.MEMBER),
            )
        }
    }

    // The circles screen's names for members, createInvite and the epoch rotation that revoking
    // an invite runs.
    fun membersOf(circleId: CircleId): List<CircleMemberSummary> = members(circleId)

    /**
     * Creates a discoverable MEMBER invite with an empty label. When that fails, a local role
     * other than OWNER becomes UNAUTHORIZED, and every other failure (store health, a bad device
     * listing, a failed put or a failed rotation) becomes STORAGE_UNAVAILABLE.
     */
    fun startInvite(
        circleId: CircleId,
        nowMs: Long = System.currentTimeMillis(),
    ): Pair<CircleEnrollmentResult, ActiveCircleInvite?> {
        val invite = createInvite(circleId, nowMs = nowMs)
        return when {
            invite != null -> CircleEnrollmentResult.CREATED to invite
            stateStore.currentManifest(circleId)?.member(localRootId())?.role != CircleRole.OWNER ->
                CircleEnrollmentResult.UNAUTHORIZED to null
            else -> CircleEnrollmentResult.STORAGE_UNAVAILABLE to null
        }
    }

    /**
     * Rotates the epoch and key without changing members. A circle unknown to the state store
     * gives a null role, which is not in the set, so the result is UNAUTHORIZED. CREATED reports a
     * committed rotation even if some deliveries failed.
     */
    fun rotateContentKey(circleId: CircleId, nowMs: Long = System.currentTimeMillis()): CircleEnrollmentResult = when {
        stateStore.currentManifest(circleId)?.member(localRootId())?.role !in setOf(CircleRole.OWNER, CircleRole.ADMIN) ->
            CircleEnrollmentResult.UNAUTHORIZED
        rotateEpochForInviteRevocation(circleId, nowMs) -> CircleEnrollmentResult.CREATED
        else -> CircleEnrollmentResult.STORAGE_UNAVAILABLE
    }

    /**
     * Counts how many distinct peers, other than this device, have a DELIVERED epoch key record
     * for the current epoch. For example, three other devices with two delivered give delivered 2
     * of 3.
     */
    fun epochKeyDelivery(circleId: CircleId): CircleEpochKeyDeliverySummary? {
        val manifest = stateStore.currentManifest(circleId) ?: return null
        val localSerial = localDeviceSerial()
        // Devices are reduced to peer ids derived from their noise keys, and duplicates are
        // removed, so two listed devices that share a key count once.
        val targets = manifest.members
            .flatMap { it.devices }
            .filter { it.serial != localSerial }
            .map { NoiseCrypto.peerIdFromStatic(it.copyNoisePublicKey()).toHex() }
            .distinct()
        val delivered = deliveryTracker.epochKeyTargets(circleId, manifest.epoch)
            .filter { it.status == CircleDeliveryTargetStatus.DELIVERED }
            .map { it.peerHex }
            .toSet()
        return CircleEpochKeyDeliverySummary(manifest.epoch, targets.count { it in delivered }, targets.size)
    }

    /**
     * The epoch key is read only to prove this device holds it for the current epoch, and it is
     * wiped at once. Redistribution also needs an OWNER or ADMIN role and this device listed in
     * the manifest.
     */
    fun canRedistributeEpochKey(circleId: CircleId): Boolean {
        val manifest = stateStore.currentManifest(circleId) ?: return false
        val member = manifest.member(localRootId()) ?: return false
        val serial = localDeviceSerial()
        val key = stateStore.epochKey(circleId, manifest.epoch) ?: return false
        key.fill(0)
        return member.role in setOf(CircleRole.OWNER, CircleRole.ADMIN) && member.devices.any { it.serial == serial }
    }

    /**
     * Re-queues the current epoch key to each distinct peer that has no DELIVERED record yet,
     * sending the manifest first. Any failed precondition returns (0, 0) without sending.
     */
    fun retryEpochKeyDelivery(circleId: CircleId): CircleEpochKeyRetryResult {
        val manifest = stateStore.currentManifest(circleId) ?: return CircleEpochKeyRetryResult(0, 0)
        val rootId = localRootId()
        val member = manifest.member(rootId) ?: return CircleEpochKeyRetryResult(0, 0)
        if (member.role !in setOf(CircleRole.OWNER, CircleRole.ADMIN)) return CircleEpochKeyRetryResult(0, 0)
        val serial = localDeviceSerial()
        if (member.devices.none { it.serial == serial }) return CircleEpochKeyRetryResult(0, 0)
        val epochKey = stateStore.epochKey(circleId, manifest.epoch) ?: return CircleEpochKeyRetryResult(0, 0)
        return try {
            val manifestFrame = transport(
                CircleTransportKind.MANIFEST,
                CircleManifestCodec.encode(manifest),
            ) ?: return CircleEpochKeyRetryResult(0, 0)
            val delivered = deliveryTracker.epochKeyTargets(circleId, manifest.epoch)
                .filter { it.status == CircleDeliveryTargetStatus.DELIVERED }
                .map { it.peerHex }
                .toSet()
            // Triples hold peer hex, serial and noise key. They are deduplicated by peer and
            // filtered against the delivered set, so the total counts only peers still waiting.
            val targets = manifest.members
                .flatMap { it.devices }
                .filter { it.serial != serial }
                .map { device ->
                    Triple(
                        NoiseCrypto.peerIdFromStatic(device.copyNoisePublicKey()).toHex(),
                        device.serial,
                        device.copyNoisePublicKey(),
                    )
                }
                .distinctBy { it.first }
                .filterNot { it.first in delivered }
            val manifestHash = sha256(CircleManifestCodec.encode(manifest))
            var queued = 0
            // The manifest send result is ignored. A target counts as queued only once the tracker
            // records its packet id, so the result (queued, total) can be lower than the total for
            // peers that were skipped or failed.
            targets.forEach { (peerHex, recipientSerial, recipientNoiseKey) ->
                val peerId = peerHex.hexToBytesOrNull() ?: return@forEach
                mesh.sendCircleControlMessage(peerId, manifestFrame)
                val envelope = CircleEpochKeyCrypto.seal(
                    circleId,
                    manifest.epoch,
                    recipientSerial,
                    manifestHash,
                    rootId,
                    recipientNoiseKey,
                    epochKey,
                    identity::signWithIdentity,
                )
                val envelopeFrame = transport(
                    CircleTransportKind.EPOCH_KEY,
                    CircleEpochKeyEnvelopeCodec.encode(envelope),
                ) ?: return@forEach
                val packetId = mesh.queueCircleControlMessage(peerId, recipientNoiseKey, envelopeFrame) ?: return@forEach
                if (deliveryTracker.recordEpochKeyQueued(circleId, manifest.epoch, peerHex, packetId)) queued += 1
            }
            CircleEpochKeyRetryResult(queued, targets.size)
        } finally {
            epochKey.fill(0)
        }
    }

    /**
     * Asks OWNER and ADMIN devices to re-send the current epoch key when this device lacks it. The
     * request is signed, bound to the current manifest hash and carries a fresh 16-byte nonce.
     */
    fun requestEpochKeyRecovery(
        circleId: CircleId,
        nowMs: Long = System.currentTimeMillis(),
    ): CircleEpochKeyRecoveryRequestResult {
        if (nowMs < 0L || stateStore.health() != CircleStateStoreHealth.HEALTHY ||
            deliveryTracker.health() != CircleDeliveryTrackerHealth.HEALTHY
        ) return CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus.STORAGE_UNAVAILABLE, 0, 0)
        // An unknown circle is reported as NOT_A_CURRENT_DEVICE, since this device cannot prove
        // membership without a manifest.
        val manifest = stateStore.currentManifest(circleId)
            ?: return CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus.NOT_A_CURRENT_DEVICE, 0, 0)
        // If the key is already stored, the returned array is wiped and ALREADY_AVAILABLE is
        // returned before any request is built.
        stateStore.epochKey(circleId, manifest.epoch)?.also { it.fill(0) }
            ?.let { return CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus.ALREADY_AVAILABLE, 0, 0) }
        val rootId = localRootId()
        val serial = localDeviceSerial()
        if (manifest.member(rootId)?.devices?.any { it.serial == serial } != true) {
            return CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus.NOT_A_CURRENT_DEVICE, 0, 0)
        }
        val request = CircleEpochKeyRequest(
            circleId,
            manifest.epoch,
            sha256(CircleManifestCodec.encode(manifest)),
            rootId,
            serial,
            nowMs,
            NoiseCrypto.secureRandomBytes(16),
            ByteArray(0),
        )
        val signed = CircleEpochKeyRequestIssuer.issue(request, identity::signWithIdentity)
        val frame = transport(CircleTransportKind.EPOCH_KEY_REQUEST, CircleEpochKeyRequestCodec.encode(signed))
            ?: return CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus.STORAGE_UNAVAILABLE, 0, 0)
        // Targets are the devices of OWNER and ADMIN members other than this one, deduplicated by
        // peer id. When no such device exists, no request is queued.
        val targets = manifest.members
            .filter { it.role in setOf(CircleRole.OWNER, CircleRole.ADMIN) }
            .flatMap { it.devices }
            .filter { it.serial != serial }
            .map { device -> device to NoiseCrypto.peerIdFromStatic(device.copyNoisePublicKey()) }
            .distinctBy { (_, peerId) -> peerId.toHex() }
        if (targets.isEmpty()) return CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus.NO_ADMIN_DEVICE, 0, 0)
        // QUEUED means every target accepted the frame into its queue, and DELIVERY_PARTIAL means
        // at least one did not. Counts are returned either way.
        val queued = targets.count { (device, peerId) ->
            mesh.queueCircleControlMessage(peerId, device.copyNoisePublicKey(), frame) != null
        }
        val status = if (queued == targets.size) CircleEpochKeyRecoveryRequestStatus.QUEUED else CircleEpochKeyRecoveryRequestStatus.DELIVERY_PARTIAL
        return CircleEpochKeyRecoveryRequestResult(status, queued, targets.size)
    }

    /**
     * Answers another device's recovery request by queuing the current epoch key sealed to that
     * device. A true return means the request was handled or needs no answer, and false means it
     * was refused or failed.
     */
    fun handleEpochKeyRecoveryRequest(
        requestIdHex: String,
        peerHex: String,
        request: CircleEpochKeyRequest,
    ): Boolean {
        // An answer already recorded for this request id and peer counts as handled, so duplicate
        // copies of one request are answered once.
        if (deliveryTracker.epochKeyRecoveryTargets(request.circleId, requestIdHex).any { it.peerHex == peerHex }) return true
        val nowMs = System.currentTimeMillis()
        // Limits responses to one per peer per minute across all requests. For example, with now =
        // 1,000,000 ms, a recovery record for that peer updated at 950,000 ms is at or after
        // 940,000, so this returns true without sending.
        if (deliveryTracker.snapshot(request.circleId).any {
                it.kind == CircleDeliveryObjectKind.EPOCH_KEY_RECOVERY &&
                    it.peerHex == peerHex &&
                    it.updatedAtMs >= nowMs - RECOVERY_RESPONSE_MIN_INTERVAL_MS
            }) return true
        val manifest = stateStore.currentManifest(request.circleId) ?: return false
        // The request must name the current epoch and carry SHA-256 of the current encoded
        // manifest, so requests made against an older manifest are refused.
        if (manifest.epoch != request.epoch ||
            !request.copyManifestHash().contentEquals(sha256(CircleManifestCodec.encode(manifest)))
        ) return false
        // The requester's root and serial must be listed, and the peer id derived from that
        // device's noise key must equal the peer the request came from. This way the key is only
        // sealed to the sender's own listed key.
        val requester = manifest.member(request.requesterRootIdentityId) ?: return false
        val requesterDevice = requester.devices.firstOrNull { it.serial == request.requesterDeviceSerial } ?: return false
        if (NoiseCrypto.peerIdFromStatic(requesterDevice.copyNoisePublicKey()).toHex() != peerHex) return false
        val rootId = localRootId()
        val serial = localDeviceSerial()
        val localMember = manifest.member(rootId) ?: return false
        // Only an OWNER or ADMIN device listed under this root answers, and only if it holds the
        // key for the requested epoch.
        if (localMember.role !in setOf(CircleRole.OWNER, CircleRole.ADMIN) || localMember.devices.none { it.serial == serial }) return false
        val epochKey = stateStore.epochKey(request.circleId, request.epoch) ?: return false
        return try {
            val manifestFrame = transport(CircleTransportKind.MANIFEST, CircleManifestCodec.encode(manifest)) ?: return false
            val manifestPeerId = peerHex.hexToBytesOrNull() ?: return false
            // The manifest is sent before the key so the requester can match the envelope's
            // manifest hash. The send result is not checked.
            mesh.sendCircleControlMessage(manifestPeerId, manifestFrame)
            val envelope = CircleEpochKeyCrypto.seal(
                request.circleId,
                request.epoch,
                request.requesterDeviceSerial,
                sha256(CircleManifestCodec.encode(manifest)),
                rootId,
                requesterDevice.copyNoisePublicKey(),
                epochKey,
                identity::signWithIdentity,
            )
            val keyFrame = transport(CircleTransportKind.EPOCH_KEY, CircleEpochKeyEnvelopeCodec.encode(envelope)) ?: return false
            val peerId = peerHex.hexToBytesOrNull() ?: return false
            val packetId = mesh.queueCircleControlMessage(peerId, requesterDevice.copyNoisePublicKey(), keyFrame) ?: return false
            // The return value is whether the tracker recorded the queued packet. That record is
            // also what the two duplicate and rate checks above read.
            deliveryTracker.recordEpochKeyRecoveryQueued(request.circleId, requestIdHex, peerHex, packetId)
        } finally {
            epochKey.fill(0)
        }
    }

    /**
     * OWNER can remove ADMIN and MEMBER entries, and ADMIN can remove MEMBER entries only. Nobody
     * can remove themselves or an OWNER. On success the epoch advances and a new key goes to every
     * remaining device.
     */
    fun removeMember(circleId: CircleId, targetRootId: CircleRootId, nowMs: Long = System.currentTimeMillis()): CircleEnrollmentResult {
        val current = stateStore.currentManifest(circleId) ?: return CircleEnrollmentResult.NO_PENDING_REQUEST
        val rootId = localRootId()
        val localRole = current.member(rootId)?.role ?: return CircleEnrollmentResult.UNAUTHORIZED
        val target = current.member(targetRootId) ?: return CircleEnrollmentResult.NO_PENDING_REQUEST
        if (targetRootId == rootId || target.role == CircleRole.OWNER) return CircleEnrollmentResult.UNAUTHORIZED
        if (localRole !in setOf(CircleRole.OWNER, CircleRole.ADMIN) || (localRole == CircleRole.ADMIN && target.role != CircleRole.MEMBER)) {
            return CircleEnrollmentResult.UNAUTHORIZED
        }
        // Filtering keeps the member order of the current manifest and drops the target's entry
        // with all its devices.
        val updated = CircleManifest(
            current.circleId,
            current.epoch + 1L,
            sha256(CircleManifestCodec.encode(current)),
            nowMs,
            rootId,
            current.members.filterNot { it.rootIdentityId == targetRootId },
            ByteArray(0),
        )
        val signed = CircleManifestIssuer.issue(updated, identity::signWithIdentity)
        val serial = localDeviceSerial()
        val frame = transport(CircleTransportKind.MANIFEST, CircleManifestCodec.encode(signed)) ?: return CircleEnrollmentResult.STORAGE_UNAVAILABLE
        val epochKey = NoiseCrypto.secureRandomBytes(32)
        try {
            val signedHash = sha256(CircleManifestCodec.encode(signed))
            val senderEnvelope = CircleEpochKeyCrypto.seal(
                signed.circleId, signed.epoch, serial, signedHash,
                rootId, identity.staticPublicKey(), epochKey, identity::signWithIdentity,
            )
            // The private key array is wiped even if the commit throws. If the commit fails, the
            // method returns before any frame is sent.
            val keyKey = identity.staticPrivateKey()
            val stored = try {
                stateStore.commitManifestWithEpochKey(signed, senderEnvelope, rootId, keyKey)
            } finally {
                keyKey.fill(0)
            }
            if (!stored) return CircleEnrollmentResult.STORAGE_UNAVAILABLE
            var complete = true
            // The removed member still receives the new manifest, but no key for the new epoch.
            current.members.forEach { member ->
                member.devices.forEach { device ->
                    val recipientPeerId = NoiseCrypto.peerIdFromStatic(device.copyNoisePublicKey())
                    if (device.serial != serial && !mesh.sendCircleControlMessage(recipientPeerId, frame)) complete = false
                    if (member.rootIdentityId != targetRootId) {
                        val envelope = CircleEpochKeyCrypto.seal(
                            signed.circleId, signed.epoch, device.serial, signedHash,
                            rootId, device.copyNoisePublicKey(), epochKey, identity::signWithIdentity,
                        )
                        val envelopeFrame = transport(CircleTransportKind.EPOCH_KEY, CircleEpochKeyEnvelopeCodec.encode(envelope))
                            ?: return CircleEnrollmentResult.STORAGE_UNAVAILABLE
                        // This device's own envelope is already in the committed state, so its
                        // serial skips queueing here.
                        if (device.serial == serial) return@forEach
                        val packetId = mesh.queueCircleControlMessage(recipientPeerId, device.copyNoisePublicKey(), envelopeFrame)
                        // A missing packet id or a tracker that does not record it marks the
                        // result partial. The loop still continues to the remaining devices.
                        if (packetId == null || !deliveryTracker.recordEpochKeyQueued(signed.circleId, signed.epoch, recipientPeerId.toHex(), packetId)) complete = false
                    }
                }
            }
            return if (complete) CircleEnrollmentResult.MEMBER_REMOVED else CircleEnrollmentResult.DELIVERY_PARTIAL
        } finally {
            epochKey.fill(0)
        }
    }

    /**
     * Advances the epoch with the same member list and a fresh key. It is shared by invite
     * replacement, revokeInvite and rotateContentKey. It returns true as soon as the commit
     * succeeds, whatever happens to delivery afterwards.
     */
    private fun rotateEpochForInviteRevocation(circleId: CircleId, nowMs: Long): Boolean {
        val current = stateStore.currentManifest(circleId) ?: return false
        val rootId = localRootId()
        // Also rejects a circle where this root is not a member, because a null role is not in the
        // set.
        if (current.member(rootId)?.role !in setOf(CircleRole.OWNER, CircleRole.ADMIN)) return false
        val updated = CircleManifest(
            current.circleId,
            current.epoch + 1L,
            sha256(CircleManifestCodec.encode(current)),
            nowMs,
            rootId,
            current.members,
            ByteArray(0),
        )
        val signed = CircleManifestIssuer.issue(updated, identity::signWithIdentity)
        val frame = transport(CircleTransportKind.MANIFEST, CircleManifestCodec.encode(signed)) ?: return false
        val serial = localDeviceSerial()
        val epochKey = NoiseCrypto.secureRandomBytes(32)
        try {
            val signedHash = sha256(CircleManifestCodec.encode(signed))
            val senderEnvelope = CircleEpochKeyCrypto.seal(
                signed.circleId,
                signed.epoch,
                serial,
                signedHash,
                rootId,
                identity.staticPublicKey(),
                epochKey,
                identity::signWithIdentity,
            )
            val staticKey = identity.staticPrivateKey()
            val stored = try {
                stateStore.commitManifestWithEpochKey(signed, senderEnvelope, rootId, staticKey)
            } finally {
                staticKey.fill(0)
            }
            if (!stored) return false
            // Invites issued for the old epoch are invalidated straight after the commit, before
            // any frame goes out.
            inviteStore.invalidateEpoch(signed.circleId, signed.epoch)
            current.members.forEach { member ->
                member.devices.forEach { device ->
                    if (device.serial == serial) return@forEach
                    val peerId = NoiseCrypto.peerIdFromStatic(device.copyNoisePublicKey())
                    // Send and queue results are ignored here. Failed peers show up only as
                    // missing delivery records, which retryEpochKeyDelivery and epochKeyDelivery
                    // read.
                    mesh.sendCircleControlMessage(peerId, frame)
                    val envelope = CircleEpochKeyCrypto.seal(
                        signed.circleId,
                        signed.epoch,
                        device.serial,
                        signedHash,
                        rootId,
                        device.copyNoisePublicKey(),
                        epochKey,
                        identity::signWithIdentity,
                    )
                    transport(
                        CircleTransportKind.EPOCH_KEY,
                        CircleEpochKeyEnvelopeCodec.encode(envelope),
                    )?.let { envelopeFrame ->
                        mesh.queueCircleControlMessage(peerId, device.copyNoisePublicKey(), envelopeFrame)
                            ?.let { packetId ->
                                deliveryTracker.recordEpochKeyQueued(
                                    signed.circleId,
                                    signed.epoch,
                                    peerId.toHex(),
                                    packetId,
                                )
                            }
                    }
                }
            }
            return true
        } finally {
            epochKey.fill(0)
        }
    }

    /**
     * A join request matched with its invite. It carries both inbox record ids for removal after
     * approval, and re-encoded frames of both objects for forwarding to the circle's devices.
     */
    private data class PendingPair(
        val inviteHash: String,
        val peerHex: String,
        val invite: CircleInvite,
        val request: CircleJoinRequest,
        val inviteRecordId: String,
        val joinRecordId: String,
        val inviteCt: ByteArray,
        val joinCt: ByteArray,
    )

    /**
     * Builds the pending list from the inbox on each call. Nothing is cached, so every call
     * reflects the current inbox, manifests and clock.
     */
    private fun pendingPairs(nowMs: Long): List<PendingPair> {
        val wires = inboxStore.snapshot().mapNotNull { record ->
            CircleTransportCodec.decode(record.encodedMessage)?.let {
                Triple(record, it.kind, it.copyObjectBytes())
            }
        }
        /**
         * Invites are keyed by hex SHA-256 of their object bytes. If two inbox records carry the
         * same invite bytes, associateBy keeps the last one.
         */
        val invites = wires.filter { it.second == CircleTransportKind.INVITE }
            .associateBy { sha256(it.third).toHex() }
        return wires.mapNotNull { (joinRecord, kind, objectBytes) ->
            if (kind != CircleTransportKind.JOIN_REQUEST) return@mapNotNull null
            val request = CircleJoinRequestCodec.decode(objectBytes) ?: return@mapNotNull null
            val inviteHash = request.copyInviteHash().toHex()
            // Invites the store reports as denied are skipped before any decoding or validation
            // work.
            if (inviteStore.isDenied(inviteHash)) return@mapNotNull null
            val inviteRecord = invites[inviteHash] ?: return@mapNotNull null
            val invite = CircleInviteCodec.decode(inviteRecord.third) ?: return@mapNotNull null
            val manifest = stateStore.currentManifest(invite.circleId) ?: return@mapNotNull null
            // The validator checks the invite and request against the current manifest at nowMs.
            // Anything other than ALLOWED is dropped without an error.
            val validation = CircleInviteValidator(::sha256, Ed25519Keys::verify)
                .validateJoin(manifest, invite, request, nowMs)
            if (validation != CircleJoinResult.ALLOWED) return@mapNotNull null
            // The peer id derived from the request's device noise key must match the sender of
            // both the join record and the invite record. A relayed invite or request from another
            // peer is ignored.
            val requesterPeer = NoiseCrypto.peerIdFromStatic(request.copyDeviceNoisePublicKey()).toHex()
            if (joinRecord.peerHex != requesterPeer || inviteRecord.first.peerHex != requesterPeer) return@mapNotNull null
            // The frames are re-created from bytes that have already decoded, and the double-bang
            // assertions throw if the codec refuses them.
            PendingPair(
                inviteHash,
                requesterPeer,
                invite,
                request,
                inviteRecord.first.id,
                joinRecord.id,
                CircleTransportCodec.encode(CircleTransportCodec.create(CircleTransportKind.INVITE, inviteRecord.third)!!),
                CircleTransportCodec.encode(CircleTransportCodec.create(CircleTransportKind.JOIN_REQUEST, objectBytes)!!),
            )
        }.distinctBy { it.inviteHash }
    }

    /**
     * Builds a join request signed in two stages. The device signature covers the form with both
     * signatures empty, and the root signature covers the form that already carries the device
     * signature. Both use the same identity key.
     */
    private fun makeJoin(invite: CircleInvite, nowMs: Long): CircleJoinRequest {
        // The invite hash is SHA-256 of the encoded invite, the same value the inviter stores as
        // the invite id. Requested role and challenge are copied from the invite.
        val unsigned = CircleJoinRequest(
            invite.circleId,
            sha256(CircleInviteCodec.encode(invite)),
            identity.signingPublicKey(),
            localDeviceSerial(),
            identity.signingPublicKey(),
            identity.staticPublicKey(),
            invite.offeredRole,
            nowMs,
            invite.copyChallenge(),
            ByteArray(0),
            ByteArray(0),
        )
        val ds = identity.signWithIdentity(CircleJoinRequestCodec.encodeForDeviceSigning(unsigned))
        val deviceSigned = CircleJoinRequest(
            unsigned.circleId,
            unsigned.copyInviteHash(),
            unsigned.copyRootSigningPublicKey(),
            unsigned.deviceSerial,
            unsigned.copyDeviceSigningPublicKey(),
            unsigned.copyDeviceNoisePublicKey(),
            unsigned.requestedRole,
            unsigned.requestedAtMs,
            unsigned.copyChallenge(),
            ds,
            ByteArray(0),
        )
        val rs = identity.signWithIdentity(
            CircleJoinRequestCodec.encodeForRootSigning(deviceSigned),
        )
        return CircleJoinRequest(
            deviceSigned.circleId,
            deviceSigned.copyInviteHash(),
            deviceSigned.copyRootSigningPublicKey(),
            deviceSigned.deviceSerial,
            deviceSigned.copyDeviceSigningPublicKey(),
            deviceSigned.copyDeviceNoisePublicKey(),
            deviceSigned.requestedRole,
            deviceSigned.requestedAtMs,
            deviceSigned.copyChallenge(),
            deviceSigned.copyDeviceSignature(),
            rs,
        )
    }

    private fun localRootId(): CircleRootId = CircleRootId(identity.rootIdentityId())
    /**
     * The serial is the first 16 bytes of SHA-256 over the domain prefix followed by the signing
     * and static public keys. The same keys always yield the same serial, and changing either key
     * changes it.
     */
    private fun localDeviceSerial(): DeviceSerial = DeviceSerial(
        sha256(DEVICE_SERIAL_DOMAIN + identity.signingPublicKey() + identity.staticPublicKey()).copyOf(16),
    )

    /**
     * Returns null when the codec refuses to build a frame for the kind and bytes, which callers
     * turn into their own failure results.
     */
    private fun transport(kind: CircleTransportKind, raw: ByteArray): ByteArray? =
        CircleTransportCodec.create(kind, raw)?.let(CircleTransportCodec::encode)

    internal fun sha256(value: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(value)

    /**
     * Compares root ids as unsigned bytes. For example, 0x7f sorts before 0x80, whereas a signed
     * comparison would put 0x80 (-128) first. Ids equal over the left id's length compare as 0.
     */
    private fun sortedByRoot(members: List<CircleMember>): List<CircleMember> = members.sortedWith { a, b ->
        val left = a.rootIdentityId.copyBytes()
        val right = b.rootIdentityId.copyBytes()
        left.indices.firstOrNull { left[it] != right[it] }?.let { (left[it].toInt() and 0xff).compareTo(right[it].toInt() and 0xff) } ?: 0
    }

    /**
     * Lowercase two-digit hex per byte, so a byte of -1 gives "ff". That matches the
     * lowercase-only parsing below.
     */
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    // Peer ids are 8 bytes, written as 16 lowercase hex characters.
    private fun String.hexToBytesOrNull(): ByteArray? {
        // Uppercase hex is rejected, so only strings in toHex's output form parse.
        if (length != 16 || any { it !in '0'..'9' && it !in 'a'..'f' }) return null
        // Each pair of characters becomes one byte. For example, "ff" parses to 255 and is stored
        // as the byte -1.
        return ByteArray(8) { index -> substring(index * 2, index * 2 + 2).toInt(16).toByte() }
    }

    companion object {
        /**
         * Prefix for the device serial hash, so the serial cannot be mistaken for a SHA-256 of the
         * bare keys.
         */
        private val DEVICE_SERIAL_DOMAIN = "RenbeRo device serial v1\u0000".encodeToByteArray()
        /**
         * Minimum time between recovery responses to the same peer, used by
         * handleEpochKeyRecoveryRequest.
         */
        private const val RECOVERY_RESPONSE_MIN_INTERVAL_MS = 60_000L
    }
}
