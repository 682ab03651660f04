/*
 * Presents signWithIdentity as a function value, returning whatever bytes IdentityKeys produces
 * for the input.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys

private class CreateCircleManifestSigner(
    private val keys: IdentityKeys,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = keys.signWithIdentity(bytes)
}
