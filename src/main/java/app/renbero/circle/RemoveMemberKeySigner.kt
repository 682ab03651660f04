/*
 * Exposes IdentityKeys.signWithIdentity through a plain ByteArray-to-ByteArray function interface,
 * with no extra steps.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys

private class RemoveMemberKeySigner(
    private val keys: IdentityKeys,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = keys.signWithIdentity(bytes)
}
