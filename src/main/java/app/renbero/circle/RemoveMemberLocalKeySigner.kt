/*
 * Adapts IdentityKeys into a function value whose result is exactly signWithIdentity's output.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys

private class RemoveMemberLocalKeySigner(
    private val keys: IdentityKeys,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = keys.signWithIdentity(bytes)
}
