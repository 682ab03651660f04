/*
 * Decides whether a successor manifest legitimately adds one member under a signed join receipt.
 * validate rebuilds the expected member from the invite and request, checks the manifest chain,
 * checks that the receipt commits to the exact invite, request and manifest, and verifies the
 * authorizer's signature last. validateStoredAnchor runs the same chain and signature checks but
 * takes the new member from the successor itself. Hashing and signature checking are injected, and
 * each method returns the first failing check.
 */
package app.renbero.shared.circle

/**
 * Pure cross-object admission validator.  It checks the exact join, a
 * one-member-only manifest successor, and the signed receipt.
 */
class CircleJoinTransitionValidator(
    private val hash: (ByteArray) -> ByteArray,
    private val verifySignature: (ByteArray, ByteArray, ByteArray) -> Boolean,
) {
    /**
     * Sharing the injected hash and verifier keeps invite checks and receipt checks consistent.
     */
    private val inviteValidator = CircleInviteValidator(hash, verifySignature)

    fun validate(
        current: CircleManifest,
        invite: CircleInvite,
        request: CircleJoinRequest,
        receipt: CircleJoinReceipt,
        next: CircleManifest,
        nowMs: Long,
    ): CircleJoinTransitionResult {
        if (
            inviteValidator.validateJoin(current, invite, request, nowMs) != CircleJoinResult.ALLOWED
        ) {
            return CircleJoinTransitionResult.BAD_JOIN
        }
        // Even after validateJoin passes, a missing proposed member is reported as BAD_JOIN.
        val proposed = inviteValidator.proposedMember(current, invite, request, nowMs)
            ?: return CircleJoinTransitionResult.BAD_JOIN
        validateStructure(current, next, proposed).let {
            if (it != CircleJoinTransitionResult.ALLOWED) return it
        }

        // The receipt must match hashes of the exact canonical encodings, including both request
        // signatures. Times must satisfy requestedAtMs ≤ acceptedAtMs ≤ expiresAtMs and
        // acceptedAtMs ≤ nowMs; for example, request 1000, expiry 5000 and acceptance 3000 pass
        // only once nowMs reaches 3000.
        val sameBindings = receipt.circleId == current.circleId &&
            receipt.copyInviteHash().contentEquals(hash(CircleInviteCodec.encode(invite))) &&
            receipt.copyJoinHash().contentEquals(hash(CircleJoinRequestCodec.encode(request))) &&
            receipt.copyNextManifestHash().contentEquals(hash(CircleManifestCodec.encode(next))) &&
            receipt.acceptedRootIdentityId == proposed.rootIdentityId &&
            receipt.acceptedDeviceSerial == proposed.devices.single().serial &&
            receipt.acceptedRole == proposed.role &&
            receipt.acceptedAtMs == next.issuedAtMs &&
            request.requestedAtMs <= receipt.acceptedAtMs &&
            receipt.acceptedAtMs <= invite.expiresAtMs &&
            nowMs >= receipt.acceptedAtMs
        if (!sameBindings) return CircleJoinTransitionResult.BAD_RECEIPT_BINDING
        // The signature check runs only after every comparison has passed.
        return validateAuthorizer(current, receipt)
    }

    /**
     * Validates a successor manifest against its join receipt without the
     * original invite or join request.  The successor is still constrained
     * to exactly one added member.
     */
    fun validateStoredAnchor(
        previous: CircleManifest,
        next: CircleManifest,
        receipt: CircleJoinReceipt,
    ): CircleJoinTransitionResult {
        // The receipt's accepted root identity names which member of the successor is the
        // newcomer.
        val proposed = next.member(receipt.acceptedRootIdentityId)
            ?: return CircleJoinTransitionResult.UNEXPECTED_MEMBERSHIP_CHANGE
        // The newcomer must be absent before and have exactly one device, which also keeps
        // single() below from throwing.
        if (previous.member(receipt.acceptedRootIdentityId) != null || proposed.devices.size != 1) {
            return CircleJoinTransitionResult.UNEXPECTED_MEMBERSHIP_CHANGE
        }
        validateStructure(previous, next, proposed).let {
            if (it != CircleJoinTransitionResult.ALLOWED) return it
        }
        // Invite and request hashes and the time window against now are not checked here, since
        // those objects are not given.
        val sameBindings = receipt.circleId == previous.circleId &&
            receipt.copyNextManifestHash().contentEquals(hash(CircleManifestCodec.encode(next))) &&
            receipt.acceptedDeviceSerial == proposed.devices.single().serial &&
            receipt.acceptedRole == proposed.role &&
            receipt.acceptedAtMs == next.issuedAtMs
        if (!sameBindings) return CircleJoinTransitionResult.BAD_RECEIPT_BINDING
        return validateAuthorizer(previous, receipt)
    }

    private fun validateStructure(
        current: CircleManifest,
        next: CircleManifest,
        proposed: CircleMember,
    ): CircleJoinTransitionResult {
        if (next.circleId != current.circleId) {
            return CircleJoinTransitionResult.WRONG_CIRCLE
        }
        // The epoch must rise by exactly one, for example from 7 to 8.
        if (next.epoch != current.epoch + 1L) {
            return CircleJoinTransitionResult.WRONG_EPOCH
        }
        // Ties the successor to the precise encoding of the current manifest.
        if (!next.copyPreviousManifestHash().contentEquals(
                hash(CircleManifestCodec.encode(current))
            )
        ) {
            return CircleJoinTransitionResult.BAD_PREVIOUS_HASH
        }
        // Equal issue times are allowed; only going backwards fails.
        if (next.issuedAtMs < current.issuedAtMs) {
            return CircleJoinTransitionResult.TIME_ROLLBACK
        }
        // Only the signature's length is checked here, not its validity.
        if (next.copySignature().size != 64 || next.members.size != current.members.size + 1) {
            return CircleJoinTransitionResult.UNEXPECTED_MEMBERSHIP_CHANGE
        }
        // Every existing member must survive unchanged; together with the count rule this leaves
        // room for just one addition.
        current.members.forEach { old ->
            val still = next.member(old.rootIdentityId)
            if (still == null || !sameMember(old, still)) {
                return CircleJoinTransitionResult.UNEXPECTED_MEMBERSHIP_CHANGE
            }
        }
        // The one extra member must match the proposed member field for field.
        val added = next.member(proposed.rootIdentityId)
        if (added == null || !sameMember(added, proposed)) {
            return CircleJoinTransitionResult.UNEXPECTED_MEMBERSHIP_CHANGE
        }
        return CircleJoinTransitionResult.ALLOWED
    }

    private fun validateAuthorizer(
        previous: CircleManifest,
        receipt: CircleJoinReceipt,
    ): CircleJoinTransitionResult {
        // The authorizer is looked up in the earlier manifest, so only a member who existed before
        // the change can authorize it.
        val authorizer = previous.member(receipt.authorizerRootIdentityId)
            ?: return CircleJoinTransitionResult.UNAUTHORIZED_SIGNER
        // OWNER or ADMIN may admit a MEMBER, but only OWNER may admit an ADMIN.
        if (
            authorizer.role !in setOf(CircleRole.OWNER, CircleRole.ADMIN) ||
            (receipt.acceptedRole == CircleRole.ADMIN && authorizer.role != CircleRole.OWNER)
        ) {
            return CircleJoinTransitionResult.UNAUTHORIZED_SIGNER
        }
        // The signing device must be one of the authorizer's own devices, and its key verifies the
        // receipt's signing bytes.
        val authorizerDevice = authorizer.devices.firstOrNull {
            it.serial == receipt.authorizerDeviceSerial
        } ?: return CircleJoinTransitionResult.UNAUTHORIZED_SIGNER
        if (
            !verifySignature(
                authorizerDevice.copySigningPublicKey(),
                CircleJoinReceiptCodec.encodeForSigning(receipt),
                receipt.copySignature(),
            )
        ) {
            return CircleJoinTransitionResult.BAD_RECEIPT_SIGNATURE
        }
        return CircleJoinTransitionResult.ALLOWED
    }

    /**
     * Devices are compared position by position, so reordering a member's devices counts as a
     * membership change.
     */
    private fun sameMember(left: CircleMember, right: CircleMember): Boolean =
        left.rootIdentityId == right.rootIdentityId &&
            left.role == right.role &&
            left.joinedEpoch == right.joinedEpoch &&
            left.devices.size == right.devices.size &&
            left.devices.zip(right.devices).all { (old, new) ->
                old.serial == new.serial &&
                    old.copySigningPublicKey()
                        .contentEquals(new.copySigningPublicKey()) &&
                    old.copyNoisePublicKey().contentEquals(new.copyNoisePublicKey())
            }
}
