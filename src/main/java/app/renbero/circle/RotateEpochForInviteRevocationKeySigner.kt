/*
 * Wraps IdentityKeys as a one-argument function delegating straight to signWithIdentity for every
 * call.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys

private class RotateEpochForInviteRevocationKeySigner(
    private val keys: IdentityKeys,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = keys.signWithIdentity(bytes)
}
