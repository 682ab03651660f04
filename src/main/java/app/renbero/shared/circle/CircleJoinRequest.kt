/*
 * Holds one request to join a circle: the circle and invite it targets, the joining identity's
 * root key, device serial and keys, the requested role, a timestamp, a challenge and two
 * signatures. Every byte array is copied when the request is built and again on each read, so
 * nobody holding a returned array can change the stored request.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

class CircleJoinRequest(
    val circleId: CircleId,
    inviteHash: ByteArray,
    rootSigningPublicKey: ByteArray,
    val deviceSerial: DeviceSerial,
    deviceSigningPublicKey: ByteArray,
    deviceNoisePublicKey: ByteArray,
    val requestedRole: CircleRole,
    val requestedAtMs: Long,
    challenge: ByteArray,
    deviceSignature: ByteArray,
    rootSignature: ByteArray,
) {
    /**
     * Copying here makes the caller's arrays and this object independent, and the size checks
     * below run on the copies.
     */
    private val inviteHashBytes = inviteHash.copyOf()
    private val rootKeyBytes = rootSigningPublicKey.copyOf()
    private val deviceSigningKeyBytes = deviceSigningPublicKey.copyOf()
    private val deviceNoiseKeyBytes = deviceNoisePublicKey.copyOf()
    private val challengeBytes = challenge.copyOf()
    private val deviceSignatureBytes = deviceSignature.copyOf()
    private val rootSignatureBytes = rootSignature.copyOf()

    init {
        require(inviteHashBytes.size == 32)
        require(rootKeyBytes.size == 32)
        require(deviceSigningKeyBytes.size == 32)
        require(deviceNoiseKeyBytes.size == 32)
        // Only ADMIN or MEMBER may be requested, so any other role, such as OWNER, makes
        // construction throw IllegalArgumentException.
        require(requestedRole == CircleRole.ADMIN || requestedRole == CircleRole.MEMBER)
        require(requestedAtMs >= 0)
        require(challengeBytes.size == 16)
        // Zero-length signatures are accepted so an unsigned request can be built to produce the
        // bytes that get signed; otherwise each must be exactly 64 bytes.
        require(deviceSignatureBytes.size == 0 || deviceSignatureBytes.size == 64)
        require(rootSignatureBytes.size == 0 || rootSignatureBytes.size == 64)
    }

    fun copyInviteHash(): ByteArray = inviteHashBytes.copyOf()
    fun copyRootSigningPublicKey(): ByteArray = rootKeyBytes.copyOf()
    fun copyDeviceSigningPublicKey(): ByteArray = deviceSigningKeyBytes.copyOf()
    fun copyDeviceNoisePublicKey(): ByteArray = deviceNoiseKeyBytes.copyOf()
    fun copyChallenge(): ByteArray = challengeBytes.copyOf()
    fun copyDeviceSignature(): ByteArray = deviceSignatureBytes.copyOf()
    fun copyRootSignature(): ByteArray = rootSignatureBytes.copyOf()
}
