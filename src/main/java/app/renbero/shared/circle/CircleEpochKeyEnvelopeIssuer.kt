/*
 * Turns an unsigned epoch-key envelope into a signed one: the caller's sign function receives the
 * envelope's signing encoding, and a new envelope is built from the same fields plus the returned
 * signature.
 */
package app.renbero.shared.circle

object CircleEpochKeyEnvelopeIssuer {

    fun issue(
        unsignedEnvelope: CircleEpochKeyEnvelope,
        sign: (ByteArray) -> ByteArray,
    ): CircleEpochKeyEnvelope {
        // Only unsigned envelopes are accepted; passing an already signed one throws
        // IllegalArgumentException.
        require(unsignedEnvelope.copySignature().isEmpty()) { "epoch-key envelope must be unsigned" }
        val signature = sign(CircleEpochKeyEnvelopeCodec.encodeForSigning(unsignedEnvelope))
        // A signature of any length other than 64 bytes throws before an envelope is built.
        require(signature.size == 64) { "invalid envelope signature" }
        return CircleEpochKeyEnvelope(
            circleId                = unsignedEnvelope.circleId,
            epoch                   = unsignedEnvelope.epoch,
            recipientDeviceSerial   = unsignedEnvelope.recipientDeviceSerial,
            manifestHash            = unsignedEnvelope.copyManifestHash(),
            signerRootIdentityId    = unsignedEnvelope.signerRootIdentityId,
            sealedEpochKey          = unsignedEnvelope.copySealedEpochKey(),
            signature               = signature,
        )
    }
}
