/*
 * Presents IdentityKeys.signWithIdentity as a ByteArray-to-ByteArray function, adding no logic of
 * its own.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys

private class RetryEpochKeyDeliveryKeySigner(
    private val keys: IdentityKeys,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = keys.signWithIdentity(bytes)
}
