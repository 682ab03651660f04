/*
 * Accepts signed circle manifests one epoch at a time and then checks epoch key envelopes against
 * the accepted ones. apply verifies the signature first. For every manifest after the first, it
 * then checks the circle, epoch, time, previous-manifest hash, the signer's role and the
 * transition policy. Only when all of these pass is the manifest stored by epoch and made current.
 * canReceiveEpoch and validateEnvelope read only that stored map, so they give false or
 * UNKNOWN_EPOCH until the matching epoch has been applied.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

class CircleManifestChain(
    private val resolveRootSigningKey: (CircleRootId) -> ByteArray?,
    private val verifySignature: (signingPublicKey: ByteArray, message: ByteArray, signature: ByteArray) -> Boolean,
    private val hashManifest: (rawManifest: ByteArray) -> ByteArray,
    private val initialEpoch: Long = 1L
) {
    /**
     * This is null until the first manifest is accepted, and currentEpoch returns null in that
     * state.
     */
    private var current: CircleManifest? = null
    private val manifests = mutableMapOf<Long, CircleManifest>()

    init {
        require(initialEpoch >= 1L)
    }

    fun apply(manifest: CircleManifest): CircleApplyResult {
        val signature = manifest.copySignature()
        if (signature.size != 64) return CircleApplyResult.BAD_SIGNATURE
        // Prefer a device key from the current manifest whose hash matches the signer's root id.
        val epochRootKey = current?.member(manifest.signerRootIdentityId)
            ?.devices
            ?.firstOrNull { device ->
                hashManifest(device.copySigningPublicKey()).contentEquals(manifest.signerRootIdentityId.copyBytes())
            }
            ?.copySigningPublicKey()
        // The injected resolver is used only when no matching device key exists in the current
        // manifest, and a null from both sources gives UNKNOWN_SIGNER.
        val pinnedKey = epochRootKey
            ?: resolveRootSigningKey(manifest.signerRootIdentityId)
            ?: return CircleApplyResult.UNKNOWN_SIGNER
        if (!verifySignature(pinnedKey, CircleManifestCodec.encodeForSigning(manifest), signature)) {
            return CircleApplyResult.BAD_SIGNATURE
        }

        val previous = current
        if (previous == null) {
            // The first manifest only has to carry initialEpoch, and no previous hash is compared
            // against it here.
            if (manifest.epoch != initialEpoch) return CircleApplyResult.WRONG_EPOCH
        } else {
            if (manifest.circleId != previous.circleId) return CircleApplyResult.WRONG_CIRCLE
            if (manifest.epoch != previous.epoch + 1L) return CircleApplyResult.WRONG_EPOCH
            if (manifest.issuedAtMs < previous.issuedAtMs) return CircleApplyResult.TIME_ROLLBACK
            val previousHash = hashManifest(CircleManifestCodec.encode(previous))
            // A wrongly sized hash from hashManifest throws rather than returning a result.
            require(previousHash.size == 32) { "manifest hash must be SHA-256 sized" }
            if (!manifest.copyPreviousManifestHash().contentEquals(previousHash)) return CircleApplyResult.BAD_PREVIOUS_HASH

            val signer = previous.member(manifest.signerRootIdentityId)
            // Authority comes from the previous epoch. A missing signer gives a null role, which
            // is not in the set, and a signer first added or promoted in this manifest is rejected
            // as well.
            if (signer?.role !in setOf(CircleRole.OWNER, CircleRole.ADMIN)) return CircleApplyResult.SIGNER_NOT_ADMIN

            when (CircleManifestTransitionPolicy.validate(previous, manifest)) {
                CircleManifestTransitionResult.ALLOWED -> Unit
                CircleManifestTransitionResult.HISTORY_REWRITE -> return CircleApplyResult.HISTORY_REWRITE
                CircleManifestTransitionResult.DEVICE_KEY_SUBSTITUTION -> return CircleApplyResult.DEVICE_KEY_SUBSTITUTION
                CircleManifestTransitionResult.ADMIN_ROLE_VIOLATION -> return CircleApplyResult.ADMIN_ROLE_VIOLATION
            }
        }

        // State changes only here, so a rejected manifest leaves the chain as it was. Epoch keys
        // do not collide because each accepted epoch is the previous one plus one.
        manifests[manifest.epoch] = manifest
        current = manifest
        return CircleApplyResult.ALLOWED
    }

    fun canReceiveEpoch(
        rootIdentityId: CircleRootId,
        deviceSerial: DeviceSerial,
        epoch: Long
    ): Boolean {
        val manifest = manifests[epoch] ?: return false
        val member = manifest.member(rootIdentityId) ?: return false
        // The device must belong to that same member in that epoch. validateEnvelope, by contrast,
        // accepts the recipient device under any member.
        return member.devices.any { it.serial == deviceSerial }
    }

    fun validateEnvelope(envelope: CircleEpochKeyEnvelope): CircleEnvelopeResult {
        val manifest = manifests[envelope.epoch] ?: return CircleEnvelopeResult.UNKNOWN_EPOCH
        if (envelope.circleId != manifest.circleId) return CircleEnvelopeResult.WRONG_CIRCLE
        val expectedHash = hashManifest(CircleManifestCodec.encode(manifest))
        require(expectedHash.size == 32) { "manifest hash must be SHA-256 sized" }
        // The envelope must carry the hash of the full signed encoding of the stored manifest for
        // its epoch.
        if (!envelope.copyManifestHash().contentEquals(expectedHash)) return CircleEnvelopeResult.BAD_MANIFEST_HASH
        val signer = manifest.member(envelope.signerRootIdentityId)
        if (signer?.role !in setOf(CircleRole.OWNER, CircleRole.ADMIN)) return CircleEnvelopeResult.SIGNER_NOT_ADMIN
        val recipientBelongsToEpoch = manifest.members.any { member ->
            member.devices.any { device -> device.serial == envelope.recipientDeviceSerial }
        }
        if (!recipientBelongsToEpoch) return CircleEnvelopeResult.RECIPIENT_NOT_MEMBER
        // Unlike apply, the signing key is looked up in the envelope's own epoch manifest rather
        // than in the current one.
        val signerKey = manifest.member(envelope.signerRootIdentityId)
            ?.devices
            ?.firstOrNull { device ->
                hashManifest(device.copySigningPublicKey()).contentEquals(envelope.signerRootIdentityId.copyBytes())
            }
            ?.copySigningPublicKey()
            ?: resolveRootSigningKey(envelope.signerRootIdentityId)
            ?: return CircleEnvelopeResult.UNKNOWN_SIGNER
        val signature = envelope.copySignature()
        if (signature.size != 64 || !verifySignature(signerKey, CircleEpochKeyEnvelopeCodec.encodeForSigning(envelope), signature)) {
            return CircleEnvelopeResult.BAD_SIGNATURE
        }
        return CircleEnvelopeResult.ALLOWED
    }

    fun currentEpoch(): Long? = current?.epoch
}
