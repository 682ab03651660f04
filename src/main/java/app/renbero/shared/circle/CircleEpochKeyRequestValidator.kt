/*
 * Checks an epoch-key request against a circle manifest, using injected hash and
 * signature-verification functions. Checks run in a fixed order and the first failure is returned,
 * so the signature is verified only after circle, epoch, manifest hash, member, device and timing
 * have all passed.
 */
package app.renbero.shared.circle

class CircleEpochKeyRequestValidator(
    private val hash: (ByteArray) -> ByteArray,
    private val verifySignature: (ByteArray, ByteArray, ByteArray) -> Boolean,
) {
    fun validate(
        manifest: CircleManifest,
        request: CircleEpochKeyRequest,
        nowMs: Long,
    ): CircleEpochKeyRequestResult {
        if (request.circleId != manifest.circleId) return CircleEpochKeyRequestResult.WRONG_CIRCLE
        if (request.epoch != manifest.epoch) return CircleEpochKeyRequestResult.WRONG_EPOCH
        if (!request.copyManifestHash().contentEquals(hash(CircleManifestCodec.encode(manifest)))) return CircleEpochKeyRequestResult.BAD_MANIFEST_HASH
        val member = manifest.member(request.requesterRootIdentityId) ?: return CircleEpochKeyRequestResult.UNKNOWN_MEMBER
        val device = member.devices.firstOrNull { it.serial == request.requesterDeviceSerial } ?: return CircleEpochKeyRequestResult.UNKNOWN_DEVICE
        // The request time must be no earlier than the manifest's issuedAtMs, at most 300_000 ms
        // ahead of nowMs and at most 604_800_000 ms old; with nowMs = 1_000_000, a requestedAtMs
        // of 1_300_001 is EXPIRED.
        if (request.requestedAtMs < manifest.issuedAtMs || request.requestedAtMs > nowMs + CIRCLE_EPOCH_KEY_REQUEST_MAX_FUTURE_SKEW_MS || nowMs - request.requestedAtMs > CIRCLE_EPOCH_KEY_REQUEST_MAX_AGE_MS) return CircleEpochKeyRequestResult.EXPIRED
        if (!verifySignature(device.copySigningPublicKey(), CircleEpochKeyRequestCodec.encodeForSigning(request), request.copySignature())) return CircleEpochKeyRequestResult.BAD_SIGNATURE
        return CircleEpochKeyRequestResult.ALLOWED
    }
}
