/*
 * Checks invites and join requests against a circle manifest, using injected hash and
 * signature-verify functions. validateInvite runs cheap identity, epoch, manifest-hash and time
 * checks before authorizerResult verifies the inviter's role and signature. validateJoin reruns
 * validateInvite and then checks the request against that invite. proposedMember builds the new
 * member only after validateJoin returns ALLOWED.
 */
package app.renbero.shared.circle

class CircleInviteValidator(
    private val hash: (ByteArray) -> ByteArray,
    private val verifySignature: (ByteArray, ByteArray, ByteArray) -> Boolean,
) {
    fun validateInvite(
        manifest: CircleManifest,
        invite: CircleInvite,
        nowMs: Long,
    ): CircleInviteResult = when {
        invite.circleId != manifest.circleId -> CircleInviteResult.WRONG_CIRCLE
        invite.epoch != manifest.epoch -> CircleInviteResult.WRONG_EPOCH
        // The invite must commit to this exact manifest: its stored hash is compared with the hash
        // of the manifest's current encoding, so any change to the manifest rejects older invites.
        !invite.copyManifestHash().contentEquals(hash(CircleManifestCodec.encode(manifest))) ->
            CircleInviteResult.BAD_MANIFEST_HASH
        // The range includes both ends, so nowMs equal to issuedAtMs or to expiresAtMs still
        // passes.
        nowMs !in invite.issuedAtMs..invite.expiresAtMs -> CircleInviteResult.EXPIRED
        else -> authorizerResult(manifest, invite)
    }

    fun validateJoin(
        manifest: CircleManifest,
        invite: CircleInvite,
        request: CircleJoinRequest,
        nowMs: Long,
    ): CircleJoinResult = when {
        // A failed invite, an invite hash that doesn't match this invite's encoding, or a
        // different circle id all collapse into BAD_INVITE, so the exact invite failure is not
        // passed on.
        validateInvite(manifest, invite, nowMs) != CircleInviteResult.ALLOWED ||
            !request.copyInviteHash().contentEquals(hash(CircleInviteCodec.encode(invite))) ||
            request.circleId != invite.circleId -> CircleJoinResult.BAD_INVITE
        nowMs !in invite.issuedAtMs..invite.expiresAtMs ||
            request.requestedAtMs !in invite.issuedAtMs..invite.expiresAtMs -> CircleJoinResult.EXPIRED
        request.requestedRole != invite.offeredRole -> CircleJoinResult.WRONG_ROLE
        !request.copyChallenge().contentEquals(invite.copyChallenge()) -> CircleJoinResult.BAD_CHALLENGE
        else -> {
            val rootIdBytes = hash(request.copyRootSigningPublicKey())
            when {
                // The root id is taken to be the hash of the root signing key, so a hash output
                // that is not 32 bytes gives no usable id.
                rootIdBytes.size != 32 -> CircleJoinResult.ROOT_ID_MISMATCH
                manifest.member(CircleRootId(rootIdBytes)) != null -> CircleJoinResult.DUPLICATE_MEMBER
                // The cap counts existing members: with 19 members a join passes and the circle
                // reaches 20, and with 20 it is refused.
                manifest.members.size >= 20 -> CircleJoinResult.CIRCLE_FULL
                manifest.members.any { member ->
                    member.devices.any { device -> device.serial == request.deviceSerial }
                } -> CircleJoinResult.DUPLICATE_DEVICE
                // Both signature checks run only after every cheaper check passes; the device
                // signature is checked before the root signature.
                !verifySignature(
                    request.copyDeviceSigningPublicKey(),
                    CircleJoinRequestCodec.encodeForDeviceSigning(request),
                    request.copyDeviceSignature(),
                ) -> CircleJoinResult.BAD_DEVICE_SIGNATURE
                !verifySignature(
                    request.copyRootSigningPublicKey(),
                    CircleJoinRequestCodec.encodeForRootSigning(request),
                    request.copyRootSignature(),
                ) -> CircleJoinResult.BAD_ROOT_SIGNATURE
                else -> CircleJoinResult.ALLOWED
            }
        }
    }

    fun proposedMember(
        manifest: CircleManifest,
        invite: CircleInvite,
        request: CircleJoinRequest,
        nowMs: Long,
    ): CircleMember? {
        // Any result other than ALLOWED yields null, so a non-null member always passed every
        // check in validateJoin.
        if (validateJoin(manifest, invite, request, nowMs) != CircleJoinResult.ALLOWED) return null
        return CircleMember(
            rootIdentityId = CircleRootId(hash(request.copyRootSigningPublicKey())),
            role = request.requestedRole,
            joinedEpoch = manifest.epoch + 1,
            devices = listOf(
                CircleDevice(
                    serial = request.deviceSerial,
                    signingPublicKey = request.copyDeviceSigningPublicKey(),
                    noisePublicKey = request.copyDeviceNoisePublicKey(),
                ),
            ),
        )
    }

    private fun authorizerResult(
        manifest: CircleManifest,
        invite: CircleInvite,
    ): CircleInviteResult {
        // An inviter missing from the manifest reports the same result as an inviter without an
        // admin role.
        val inviter = manifest.member(invite.inviterRootIdentityId)
            ?: return CircleInviteResult.INVITER_NOT_ADMIN
        if (inviter.role !in setOf(CircleRole.OWNER, CircleRole.ADMIN)) {
            return CircleInviteResult.INVITER_NOT_ADMIN
        }
        // An OWNER may offer any role, but an ADMIN may offer only MEMBER.
        if (inviter.role == CircleRole.ADMIN && invite.offeredRole != CircleRole.MEMBER) {
            return CircleInviteResult.ROLE_NOT_ALLOWED
        }
        // The invite is verified with the key of the device named in the invite, which must belong
        // to the inviter.
        val device = inviter.devices.firstOrNull { it.serial == invite.inviterDeviceSerial }
            ?: return CircleInviteResult.UNKNOWN_DEVICE
        return if (verifySignature(
                device.copySigningPublicKey(),
                CircleInviteCodec.encodeForSigning(invite),
                invite.copySignature(),
            )
        ) {
            CircleInviteResult.ALLOWED
        } else {
            CircleInviteResult.BAD_SIGNATURE
        }
    }
}
