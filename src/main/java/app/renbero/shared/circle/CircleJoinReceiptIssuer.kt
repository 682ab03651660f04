/*
 * Signs an unsigned receipt with a caller-supplied signing function and returns a new receipt with
 * the same fields and the signature added. The input must have an empty signature, and the signer
 * must return 64 bytes. The signer receives exactly what encodeForSigning produces, so verifiers
 * must rebuild that same encoding to check the signature.
 */
package app.renbero.shared.circle

object CircleJoinReceiptIssuer {
    fun issue(
        unsignedReceipt: CircleJoinReceipt,
        sign: (ByteArray) -> ByteArray,
    ): CircleJoinReceipt {
        require(unsignedReceipt.copySignature().size == 0)
        val signature = sign(CircleJoinReceiptCodec.encodeForSigning(unsignedReceipt))
        require(signature.size == 64)
        return CircleJoinReceipt(
            circleId = unsignedReceipt.circleId,
            inviteHash = unsignedReceipt.copyInviteHash(),
            joinHash = unsignedReceipt.copyJoinHash(),
            nextManifestHash = unsignedReceipt.copyNextManifestHash(),
            acceptedRootIdentityId = unsignedReceipt.acceptedRootIdentityId,
            acceptedDeviceSerial = unsignedReceipt.acceptedDeviceSerial,
            acceptedRole = unsignedReceipt.acceptedRole,
            acceptedAtMs = unsignedReceipt.acceptedAtMs,
            authorizerRootIdentityId = unsignedReceipt.authorizerRootIdentityId,
            authorizerDeviceSerial = unsignedReceipt.authorizerDeviceSerial,
            signature = signature,
        )
    }
}
