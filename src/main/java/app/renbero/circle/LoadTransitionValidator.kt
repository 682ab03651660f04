/*
 * Adapts keys.verify into a function of message, signature and public key that yields a Boolean.
 */
package app.renbero.circle

import app.renbero.crypto.Ed25519Keys

internal class LoadTransitionValidator(
    private val keys: Ed25519Keys,
) : (ByteArray, ByteArray, ByteArray) -> Boolean {
    /**
     * Delegates with the arguments in the same order and returns verify's result unchanged.
     */
    override fun invoke(message: ByteArray, signature: ByteArray, publicKey: ByteArray): Boolean {
        return keys.verify(message, signature, publicKey)
    }
}
