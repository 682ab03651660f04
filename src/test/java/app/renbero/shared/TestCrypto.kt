package app.renbero.shared

import java.security.MessageDigest
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/** Ed25519 test key from a fixed seed, so every run signs the same bytes. */
class TestKey(seed: Int) {
    /**
     * The seed fixes every byte, as seed × 31 + index wrapped to a byte; seed 1 gives 31, 32, …,
     * 62.
     */
    private val private = Ed25519PrivateKeyParameters(ByteArray(32) { (seed * 31 + it).toByte() }, 0)
    val publicKey: ByteArray = private.generatePublicKey().encoded

    /**
     * A new signer is made on each call, so calls share no state.
     */
    fun sign(message: ByteArray): ByteArray =
        Ed25519Signer().run { init(true, private); update(message, 0, message.size); generateSignature() }
}

fun verifyEd25519(publicKey: ByteArray, message: ByteArray, signature: ByteArray): Boolean =
    Ed25519Signer().run {
        init(false, Ed25519PublicKeyParameters(publicKey, 0))
        update(message, 0, message.size)
        verifySignature(signature)
    }

/**
 * Returns the 32-byte SHA-256 digest.
 */
fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

fun bytes(size: Int, fill: Int): ByteArray = ByteArray(size) { fill.toByte() }

/** Flips the lowest bit of the byte at [index] in a copy. */
fun ByteArray.flipped(index: Int): ByteArray = copyOf().also { it[index] = (it[index].toInt() xor 1).toByte() }
