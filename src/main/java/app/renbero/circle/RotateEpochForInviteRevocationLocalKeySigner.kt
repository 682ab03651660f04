/*
 * Adapts the held IdentityKeys into a function value, returning signWithIdentity's result for the
 * given bytes.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys

private class RotateEpochForInviteRevocationLocalKeySigner(
    private val keys: IdentityKeys,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = keys.signWithIdentity(bytes)
}
