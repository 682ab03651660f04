/*
 * Wraps IdentityKeys so callers can sign bytes through an ordinary function type.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys

private class ApprovePendingJoinReceiptSigner(
    private val keys: IdentityKeys,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = keys.signWithIdentity(bytes)
}
