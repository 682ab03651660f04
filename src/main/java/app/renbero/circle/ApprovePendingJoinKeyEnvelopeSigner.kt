/*
 * Wraps IdentityKeys as a bytes-to-bytes function that returns signWithIdentity's result
 * unchanged.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys

private class ApprovePendingJoinKeyEnvelopeSigner(
    private val keys: IdentityKeys,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = keys.signWithIdentity(bytes)
}
