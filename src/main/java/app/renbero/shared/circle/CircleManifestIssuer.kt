/*
 * Turns an unsigned manifest into a signed copy. The sign function receives the signing encoding,
 * which leaves out the signature, and its 64-byte result goes into a new manifest with all other
 * fields unchanged.
 */
package app.renbero.shared.circle

object CircleManifestIssuer {
    fun issue(
        unsignedManifest: CircleManifest,
        sign: (ByteArray) -> ByteArray
    ): CircleManifest {
        require(unsignedManifest.copySignature().isEmpty()) { "manifest must be unsigned" }
        val signature = sign(CircleManifestCodec.encodeForSigning(unsignedManifest))
        require(signature.size == 64) { "invalid manifest signature" }
        return CircleManifest(
            circleId = unsignedManifest.circleId,
            epoch = unsignedManifest.epoch,
            previousManifestHash = unsignedManifest.copyPreviousManifestHash(),
            issuedAtMs = unsignedManifest.issuedAtMs,
            signerRootIdentityId = unsignedManifest.signerRootIdentityId,
            members = unsignedManifest.members,
            signature = signature
        )
    }
}
