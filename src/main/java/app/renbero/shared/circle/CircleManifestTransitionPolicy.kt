/*
 * Decides whether a next circle manifest may follow a previous one and returns the first violation
 * found. Members kept in both manifests must keep their joined epoch, and each kept device serial
 * must keep its signing and noise keys. No serial may move to another root identity. The next
 * manifest's signer must already be a member of the previous one. An owner signer then passes; an
 * admin may only add or remove plain members and change no role; any other signer is rejected.
 */
package app.renbero.shared.circle

object CircleManifestTransitionPolicy {
    fun validate(
        previous: CircleManifest,
        next: CircleManifest,
    ): CircleManifestTransitionResult {
        // Members or devices missing from next are skipped here; removals are judged only by the
        // role rules further down.
        previous.members.forEach { previousMember ->
            val nextMember = next.member(previousMember.rootIdentityId) ?: return@forEach
            if (nextMember.joinedEpoch != previousMember.joinedEpoch) {
                return CircleManifestTransitionResult.HISTORY_REWRITE
            }
            previousMember.devices.forEach { previousDevice ->
                val nextDevice = nextMember.devices.firstOrNull { candidate ->
                    candidate.serial == previousDevice.serial
                } ?: return@forEach
                if (!previousDevice.copySigningPublicKey().contentEquals(nextDevice.copySigningPublicKey()) ||
                    !previousDevice.copyNoisePublicKey().contentEquals(nextDevice.copyNoisePublicKey())
                ) {
                    return CircleManifestTransitionResult.DEVICE_KEY_SUBSTITUTION
                }
            }
        }
        // Maps each serial in previous to its owning root id, so a serial that shows up under a
        // different member in next counts as key substitution.
        val previousOwners = previous.members.flatMap { member ->
            member.devices.map { device -> device.serial to member.rootIdentityId }
        }.toMap()
        next.members.forEach { member ->
            member.devices.forEach { device ->
                val previousOwner = previousOwners[device.serial]
                if (previousOwner != null && previousOwner != member.rootIdentityId) {
                    return CircleManifestTransitionResult.DEVICE_KEY_SUBSTITUTION
                }
            }
        }

        // The signer is looked up in previous, so a member added by this very manifest cannot
        // authorise it.
        val signer = previous.member(next.signerRootIdentityId)
            ?: return CircleManifestTransitionResult.ADMIN_ROLE_VIOLATION
        if (signer.role == CircleRole.OWNER) return CircleManifestTransitionResult.ALLOWED
        if (signer.role != CircleRole.ADMIN) return CircleManifestTransitionResult.ADMIN_ROLE_VIOLATION

        // From here the signer is an admin: dropping an owner or admin, or changing any kept
        // member's role, is a violation.
        previous.members.forEach { previousMember ->
            val nextMember = next.member(previousMember.rootIdentityId)
            if (nextMember == null) {
                if (previousMember.role != CircleRole.MEMBER) {
                    return CircleManifestTransitionResult.ADMIN_ROLE_VIOLATION
                }
            } else if (nextMember.role != previousMember.role) {
                return CircleManifestTransitionResult.ADMIN_ROLE_VIOLATION
            }
        }
        // New members added by an admin must have the plain MEMBER role.
        next.members.forEach { nextMember ->
            if (previous.member(nextMember.rootIdentityId) == null &&
                nextMember.role != CircleRole.MEMBER
            ) {
                return CircleManifestTransitionResult.ADMIN_ROLE_VIOLATION
            }
        }
        return CircleManifestTransitionResult.ALLOWED
    }
}
