/*
 * Adapts Ed25519Keys.verify to a three-ByteArray function type, keeping the argument order
 * unchanged and returning its Boolean.
 */
package app.renbero.circle

import app.renbero.crypto.Ed25519Keys

private class PendingPairsVerifier(
    private val keys: Ed25519Keys,
) : (ByteArray, ByteArray, ByteArray) -> Boolean {
    override fun invoke(first: ByteArray, second: ByteArray, third: ByteArray): Boolean =
        keys.verify(first, second, third)
}
