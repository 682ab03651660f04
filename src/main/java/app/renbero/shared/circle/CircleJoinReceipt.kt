/*
 * Holds a receipt that records an accepted join, signed or not yet signed. The byte arrays are
 * copied on the way in and on every read, so callers cannot change its state.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

class CircleJoinReceipt(
    val circleId: CircleId,
    inviteHash: ByteArray,
    joinHash: ByteArray,
    nextManifestHash: ByteArray,
    val acceptedRootIdentityId: CircleRootId,
    val acceptedDeviceSerial: DeviceSerial,
    val acceptedRole: CircleRole,
    val acceptedAtMs: Long,
    val authorizerRootIdentityId: CircleRootId,
    val authorizerDeviceSerial: DeviceSerial,
    signature: ByteArray,
) {
    private val inviteHashBytes = inviteHash.copyOf()
    private val joinHashBytes = joinHash.copyOf()
    private val nextManifestHashBytes = nextManifestHash.copyOf()
    private val signatureBytes = signature.copyOf()

    init {
        require(inviteHashBytes.size == 32)
        require(joinHashBytes.size == 32)
        require(nextManifestHashBytes.size == 32)
        // An accepted role may only be ADMIN or MEMBER, so a receipt never grants the owner role.
        require(acceptedRole == CircleRole.ADMIN || acceptedRole == CircleRole.MEMBER)
        require(acceptedAtMs >= 0)
        // An empty signature marks an unsigned receipt, and 64 bytes marks a signed one; every
        // other length is rejected.
        require(signatureBytes.size == 0 || signatureBytes.size == 64)
    }

    fun copyInviteHash() = inviteHashBytes.copyOf()
    fun copyJoinHash() = joinHashBytes.copyOf()
    fun copyNextManifestHash() = nextManifestHashBytes.copyOf()
    fun copySignature() = signatureBytes.copyOf()
}
