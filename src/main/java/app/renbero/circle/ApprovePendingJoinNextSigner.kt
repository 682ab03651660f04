/*
 * Presents signWithIdentity on the held IdentityKeys as a plain ByteArray-to-ByteArray function
 * value.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys

private class ApprovePendingJoinNextSigner(
    private val keys: IdentityKeys,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = keys.signWithIdentity(bytes)
}
