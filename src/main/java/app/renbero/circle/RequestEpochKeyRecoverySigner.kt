/*
 * Forwards each input array to signWithIdentity and returns the produced bytes untouched.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys

private class RequestEpochKeyRecoverySigner(
    private val keys: IdentityKeys,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = keys.signWithIdentity(bytes)
}
