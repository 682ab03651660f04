/*
 * Exposes signWithIdentity through the ByteArray-to-ByteArray function type, passing input and
 * output through unchanged.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys

private class RotateEpochForInviteRevocationNextSigner(
    private val keys: IdentityKeys,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = keys.signWithIdentity(bytes)
}
