/*
 * Adapts IdentityKeys into a one-argument function that hands back signWithIdentity's output.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys

private class ApprovePendingJoinLocalKeySigner(
    private val keys: IdentityKeys,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = keys.signWithIdentity(bytes)
}
