/*
 * Seals circle content into a signed ChaCha20-Poly1305 envelope under an epoch key, and opens such
 * envelopes again. Sealing encodes the content and encrypts it with associated data built from the
 * envelope header, then signs the encoded unsigned envelope through the supplied callback. Opening
 * checks the signature first, then decrypts, and keeps the content only if it repeats the header's
 * circle, epoch and sender device. Plaintext buffers are zeroed after use.
 */
package app.renbero.circle

import app.renbero.shared.circle.CircleContent
import app.renbero.shared.circle.CircleContentCodec
import app.renbero.shared.circle.CircleContentEnvelope
import app.renbero.shared.circle.CircleContentEnvelopeCodec

import org.bouncycastle.crypto.InvalidCipherTextException
import org.bouncycastle.crypto.modes.ChaCha20Poly1305
import org.bouncycastle.crypto.params.AEADParameters
import org.bouncycastle.crypto.params.KeyParameter

object CircleContentCrypto {
    private const val KEY_BYTES = 32

    fun seal(
        content: CircleContent,
        epochKey: ByteArray,
        manifestHash: ByteArray,
        nonce: ByteArray,
        sign: (ByteArray) -> ByteArray,
    ): CircleContentEnvelope {
        // Key and manifest hash must be 32 bytes and the nonce 12, and as the cipher requires, a
        // nonce must never be reused under the same epoch key.
        require(epochKey.size == KEY_BYTES && manifestHash.size == 32 && nonce.size == 12)
        val aad = CircleContentEnvelopeCodec.associatedData(
            content.circleId,
            content.epoch,
            content.senderDeviceSerial,
            manifestHash,
            nonce,
        )
        val plaintext = CircleContentCodec.encode(content)
        val ciphertext = try {
            crypt(true, epochKey, nonce, aad, plaintext)
        } finally {
            plaintext.fill(0)
        }
        // Ciphertext is the plaintext plus a 16-byte tag and may be at most 8192 bytes, so 8177
        // plaintext bytes give 8193 and are refused.
        if (ciphertext.size > 8192) throw IllegalArgumentException("Failed requirement.")
        // The signing input is encoded from this envelope, which has no signature yet; the
        // returned envelope repeats its fields and adds the signature.
        val unsigned = CircleContentEnvelope(
            content.circleId,
            content.epoch,
            content.senderDeviceSerial,
            manifestHash,
            nonce,
            ciphertext,
            ByteArray(0),
        )
        return CircleContentEnvelope(
            unsigned.circleId,
            unsigned.epoch,
            unsigned.senderDeviceSerial,
            unsigned.copyManifestHash(),
            unsigned.copyNonce(),
            unsigned.copySealedContent(),
            sign(CircleContentEnvelopeCodec.encodeForSigning(unsigned)),
        )
    }

    fun open(
        envelope: CircleContentEnvelope,
        epochKey: ByteArray,
        verify: (ByteArray, ByteArray) -> Boolean,
    ): CircleContent? {
        // Key size and signature are checked before any decryption, and either failure gives null.
        if (epochKey.size != KEY_BYTES || !verify(
                CircleContentEnvelopeCodec.encodeForSigning(envelope),
                envelope.copySignature(),
            )
        ) {
            return null
        }
        val aad = CircleContentEnvelopeCodec.associatedData(
            envelope.circleId,
            envelope.epoch,
            envelope.senderDeviceSerial,
            envelope.copyManifestHash(),
            envelope.copyNonce(),
        )
        // A wrong key, or any altered header field or ciphertext, fails the tag check and yields
        // null.
        val decrypted = try {
            crypt(false, epochKey, envelope.copyNonce(), aad, envelope.copySealedContent())
        } catch (exception: SecurityException) {
            return null
        }
        return try {
            CircleContentCodec.decode(decrypted)?.takeIf {
                it.circleId == envelope.circleId &&
                    it.epoch == envelope.epoch &&
                    it.senderDeviceSerial == envelope.senderDeviceSerial
            }
        } finally {
            decrypted.fill(0)
        }
    }

    // ChaCha20-Poly1305 with a 128-bit tag; a failed tag check is reported as SecurityException.
    private fun crypt(
        seal: Boolean,
        key: ByteArray,
        nonce: ByteArray,
        aad: ByteArray,
        input: ByteArray,
    ): ByteArray {
        val cipher = ChaCha20Poly1305()
        cipher.init(seal, AEADParameters(KeyParameter(key), 128, nonce, aad))
        // 100 plaintext bytes give a 116-byte buffer when sealing, and 116 ciphertext bytes give a
        // 100-byte one when opening; the copy keeps what processBytes and doFinal wrote.
        val output = ByteArray(cipher.getOutputSize(input.size))
        val length = cipher.processBytes(input, 0, input.size, output, 0)
        return try {
            output.copyOf(length + cipher.doFinal(output, length))
        } catch (exception: InvalidCipherTextException) {
            throw SecurityException("Circle content authentication failed", exception)
        }
    }
}
