/*
 * Holds one circle invite and rejects inconsistent values when it is built: the epoch must be
 * positive, the issue time non-negative and the expiry not earlier than the issue time. The
 * validity window is capped at CIRCLE_INVITE_MAX_VALIDITY_MS. The manifest hash must be 32 bytes,
 * the challenge must be CIRCLE_INVITE_CHALLENGE_BYTES long, and the signature must be either empty
 * or 64 bytes.
 */
package app.renbero.shared.circle

import app.renbero.shared.trust.DeviceSerial

class CircleInvite(
    val circleId: CircleId,
    val epoch: Long,
    manifestHash: ByteArray,
    val inviterRootIdentityId: CircleRootId,
    val inviterDeviceSerial: DeviceSerial,
    val offeredRole: CircleRole,
    val issuedAtMs: Long,
    val expiresAtMs: Long,
    challenge: ByteArray,
    signature: ByteArray,
) {
    private val manifestHashBytes = manifestHash.copyOf()
    private val challengeBytes = challenge.copyOf()
    private val signatureBytes = signature.copyOf()

    init {
        require(epoch >= 1L)
        require(issuedAtMs >= 0L)
        require(expiresAtMs >= issuedAtMs)
        // The subtraction cannot overflow once both times are non-negative and ordered. For
        // example, issued 1000 with expiry 901000 passes, but expiry 901001 fails.
        require(expiresAtMs - issuedAtMs <= CIRCLE_INVITE_MAX_VALIDITY_MS)
        require(manifestHashBytes.size == 32)
        // Only ADMIN or MEMBER may be offered, so decode returns null for any other decoded role.
        require(offeredRole == CircleRole.ADMIN || offeredRole == CircleRole.MEMBER)
        require(challengeBytes.size == CIRCLE_INVITE_CHALLENGE_BYTES)
        require(signatureBytes.isEmpty() || signatureBytes.size == 64)
    }

    fun copyManifestHash(): ByteArray = manifestHashBytes.copyOf()
    fun copyChallenge(): ByteArray = challengeBytes.copyOf()
    fun copySignature(): ByteArray = signatureBytes.copyOf()
}
