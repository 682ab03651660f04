/*
 * Holds a device's Noise static DH key pair and an Ed25519 signing key, and derives the peer id,
 * fingerprint and signing public key from them at construction. An identity is built from stored
 * IdentityKeys or freshly through ephemeral. The signing private key stays private and is used
 * only by sign.
 */
package app.renbero.lan

import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.noise.NoiseCrypto

class AndroidLanIdentity private constructor(
    val staticKeyPair: NoiseCrypto.DhKeyPair,
    private val signingPrivateKey: ByteArray,
) {
    constructor(keys: IdentityKeys) : this(
        staticKeyPair = NoiseCrypto.DhKeyPair(keys.staticPrivateKey(), keys.staticPublicKey()),
        signingPrivateKey = keys.signingPrivateKey(),
    )

    val peerId: ByteArray = NoiseCrypto.peerIdFromStatic(staticKeyPair.publicKey)
    val fingerprint: String = NoiseCrypto.fingerprint(staticKeyPair.publicKey)
    val signingPublicKey: ByteArray = Ed25519Keys.keyPairFromPrivate(signingPrivateKey).publicKey

    fun sign(message: ByteArray): ByteArray = Ed25519Keys.sign(signingPrivateKey, message)

    /**
     * verify uses only its arguments, not this identity's keys, so it can check any peer's
     * signature.
     */
    fun verify(publicKey: ByteArray, message: ByteArray, signature: ByteArray): Boolean =
        Ed25519Keys.verify(publicKey, message, signature)

    companion object {
        fun ephemeral(): AndroidLanIdentity =
            AndroidLanIdentity(NoiseCrypto.generateKeyPair(), Ed25519Keys.generateKeyPair().privateKey)
    }
}
