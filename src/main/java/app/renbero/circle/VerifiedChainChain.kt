/*
 * Wraps keys.verify as a function of message, signature and public key that returns a Boolean.
 */
package app.renbero.circle

import app.renbero.crypto.Ed25519Keys

internal class VerifiedChainChain(
    private val keys: Ed25519Keys,
) : (ByteArray, ByteArray, ByteArray) -> Boolean {
    /**
     * Delegates directly, keeping the argument order, and returns verify's result as is.
     */
    override fun invoke(message: ByteArray, signature: ByteArray, publicKey: ByteArray): Boolean {
        return keys.verify(message, signature, publicKey)
    }
}
