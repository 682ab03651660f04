/*
 * Encrypts a message to a recipient's 32-byte static public key with no prior session. seal runs
 * NoiseCrypto.dh with an ephemeral private key, derives one key via NoiseCrypto.hkdf from the
 * SHA-256 of CONTEXT and the shared secret, then prepends the ephemeral public key to the
 * ChaCha20-Poly1305 output. open splits that prefix off and repeats the DH with the recipient's
 * private key, so it yields the same key only when the two DH results match. No state is kept
 * between calls.
 */
package app.renbero.store

import app.renbero.crypto.noise.NoiseCrypto
import org.bouncycastle.crypto.modes.ChaCha20Poly1305
import org.bouncycastle.crypto.params.KeyParameter
import org.bouncycastle.crypto.params.ParametersWithIV

/**
 * Sealed-box for store-and-forward mail.
 *
 * Seal: DH(ephemeral_priv, recipient_static_pub) → HKDF → AEAD(plaintext)
 * Open: DH(recipient_static_priv, ephemeral_pub) → HKDF → AEAD-open
 */
object SealedBox {

    /**
     * Largest accepted sealed blob: a 12445-byte plaintext seals to 32 + 12445 + 16 = 12493 bytes
     * (ephemeral key, ciphertext, Poly1305 tag).
     */
    const val MAX_SEALED_BYTES = 12493
    private const val CONTEXT = "RenbeRo-SealedBox-v1"
    private const val EPHEMERAL_PUB_LEN = 32
    /**
     * The nonce never changes, so each message gets its own key only through a new ephemeral pair,
     * which the default argument of seal supplies.
     */
    private val ZERO_NONCE = ByteArray(12)

    fun seal(
        recipientStaticPublic: ByteArray,
        plaintext: ByteArray,
        ephemeral: NoiseCrypto.DhKeyPair = NoiseCrypto.generateKeyPair(),
    ): ByteArray {
        require(recipientStaticPublic.size == 32)
        require(plaintext.size <= 12445) {
            "plaintext too large for sealed mail"
        }

        val shared = NoiseCrypto.dh(ephemeral.privateKey, recipientStaticPublic)
        val key = NoiseCrypto.hkdf(
            NoiseCrypto.sha256(CONTEXT.toByteArray(Charsets.UTF_8)),
            shared,
            1,
        )[0]
        val ciphertext = aeadEncrypt(key, plaintext)
        return ephemeral.publicKey + ciphertext
    }

    fun open(recipientStaticPrivate: ByteArray, sealed: ByteArray): ByteArray {
        require(sealed.size >= EPHEMERAL_PUB_LEN + 16) { "sealed too short" }
        require(sealed.size <= MAX_SEALED_BYTES) { "sealed too large" }

        val ephemeralPub = sealed.copyOfRange(0, EPHEMERAL_PUB_LEN)
        val ciphertext = sealed.copyOfRange(EPHEMERAL_PUB_LEN, sealed.size)
        val shared = NoiseCrypto.dh(recipientStaticPrivate, ephemeralPub)
        val key = NoiseCrypto.hkdf(
            NoiseCrypto.sha256(CONTEXT.toByteArray(Charsets.UTF_8)),
            shared,
            1,
        )[0]
        // doFinal inside aeadDecrypt throws when the tag does not verify, for example with the
        // wrong recipient key or altered bytes.
        return aeadDecrypt(key, ciphertext)
    }

    private fun aeadEncrypt(key: ByteArray, plaintext: ByteArray): ByteArray {
        val cipher = ChaCha20Poly1305()
        cipher.init(true, ParametersWithIV(KeyParameter(key), ZERO_NONCE))
        val output = ByteArray(cipher.getOutputSize(plaintext.size))
        val written = cipher.processBytes(plaintext, 0, plaintext.size, output, 0)
        cipher.doFinal(output, written)
        return output
    }

    private fun aeadDecrypt(key: ByteArray, ciphertext: ByteArray): ByteArray {
        val cipher = ChaCha20Poly1305()
        cipher.init(false, ParametersWithIV(KeyParameter(key), ZERO_NONCE))
        val output = ByteArray(cipher.getOutputSize(ciphertext.size))
        val written = cipher.processBytes(ciphertext, 0, ciphertext.size, output, 0)
        val finalSize = written + cipher.doFinal(output, written)
        return output.copyOf(finalSize)
    }
}
