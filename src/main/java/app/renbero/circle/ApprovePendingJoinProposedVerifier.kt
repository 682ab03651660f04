/*
 * Turns Ed25519Keys.verify into a three-argument function value, passing the byte arrays through
 * in order and returning its Boolean.
 */
package app.renbero.circle

import app.renbero.crypto.Ed25519Keys

private class ApprovePendingJoinProposedVerifier(
    private val keys: Ed25519Keys,
) : (ByteArray, ByteArray, ByteArray) -> Boolean {
    override fun invoke(first: ByteArray, second: ByteArray, third: ByteArray): Boolean =
        keys.verify(first, second, third)
}
