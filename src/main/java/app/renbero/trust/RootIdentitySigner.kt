package app.renbero.trust

/**
 * Exposes the root identity and signs messages with its key.
 */
interface RootIdentitySigner {
    fun rootIdentityId(): ByteArray
    fun signingPublicKey(): ByteArray
    fun sign(message: ByteArray): ByteArray
}
