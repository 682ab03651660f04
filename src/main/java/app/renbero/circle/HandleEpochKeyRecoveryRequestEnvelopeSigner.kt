/*
 * Wraps IdentityKeys as a one-argument function; each call forwards the bytes to signWithIdentity.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys

private class HandleEpochKeyRecoveryRequestEnvelopeSigner(
    private val keys: IdentityKeys,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = keys.signWithIdentity(bytes)
}
