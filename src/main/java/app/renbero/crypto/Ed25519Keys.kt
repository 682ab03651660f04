package app.renbero.crypto

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import java.security.SecureRandom

/** Ed25519 signing keys (32-byte seed, 32-byte public key, 64-byte signature) on BouncyCastle. */
object Ed25519Keys {
    /**
     * One shared SecureRandom serves every key generation in this object.
     */
    private val random = SecureRandom()

    fun generateKeyPair(): Ed25519KeyPair {
        // A fresh random 32-byte seed for each call; the public key is derived from it.
        val priv = Ed25519PrivateKeyParameters(random)
        return Ed25519KeyPair(priv.encoded, priv.generatePublicKey().encoded)
    }

    fun keyPairFromPrivate(privateKey: ByteArray): Ed25519KeyPair {
        // A key that is not exactly 32 bytes throws IllegalArgumentException here.
        require(privateKey.size == Ed25519PrivateKeyParameters.KEY_SIZE)
        val priv = Ed25519PrivateKeyParameters(privateKey, 0)
        return Ed25519KeyPair(priv.encoded, priv.generatePublicKey().encoded)
    }

    fun sign(privateKey: ByteArray, message: ByteArray): ByteArray {
        require(privateKey.size == Ed25519PrivateKeyParameters.KEY_SIZE)
        val signer = Ed25519Signer()
        signer.init(true, Ed25519PrivateKeyParameters(privateKey, 0))
        signer.update(message, 0, message.size)
        return signer.generateSignature()
    }

    /** False for a wrong signature and for keys or signatures of the wrong size. */
    fun verify(publicKey: ByteArray, message: ByteArray, signature: ByteArray): Boolean {
        // Wrong sizes return false here, before the library constructors would throw.
        if (publicKey.size != Ed25519PublicKeyParameters.KEY_SIZE) return false
        if (signature.size != Ed25519PrivateKeyParameters.SIGNATURE_SIZE) return false
        return try {
            val verifier = Ed25519Signer()
            verifier.init(false, Ed25519PublicKeyParameters(publicKey, 0))
            verifier.update(message, 0, message.size)
            verifier.verifySignature(signature)
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
