package app.renbero.shared.circle

/**
 * Signs an unsigned epoch-key request through the given sign function and returns a copy that
 * carries the signature.
 */
object CircleEpochKeyRequestIssuer {
    fun issue(
        unsigned: CircleEpochKeyRequest,
        sign: (ByteArray) -> ByteArray,
    ): CircleEpochKeyRequest {
        require(unsigned.copySignature().isEmpty())
        val signature = sign(CircleEpochKeyRequestCodec.encodeForSigning(unsigned))
        // A signature that is not exactly 64 bytes throws here, and the constructor call then
        // re-checks every field.
        require(signature.size == 64); return CircleEpochKeyRequest(
            unsigned.circleId,
            unsigned.epoch,
            unsigned.copyManifestHash(),
            unsigned.requesterRootIdentityId,
            unsigned.requesterDeviceSerial,
            unsigned.requestedAtMs,
            unsigned.copyNonce(),
            signature,
        )
    }
}
