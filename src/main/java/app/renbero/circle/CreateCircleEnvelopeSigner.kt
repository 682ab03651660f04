/*
 * Adapts the held IdentityKeys into a ByteArray-to-ByteArray function that delegates to
 * signWithIdentity.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys

private class CreateCircleEnvelopeSigner(
    private val keys: IdentityKeys,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = keys.signWithIdentity(bytes)
}
