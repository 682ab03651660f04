/*
 * Seal encodes a delta and encrypts it under the epoch key, with associated data binding the
 * circle, epoch, sender, manifest hash and nonce. It then signs the envelope through the caller's
 * signer and returns it with the signature filled in. Open runs the reverse checks in a fixed
 * order: key size, signature, authenticated decryption, decoding, then header agreement. It
 * returns null at the first failure instead of throwing. Both methods share the private process
 * helper, which turns a failed tag check into a SecurityException.
 */
package app.renbero.circle

import app.renbero.shared.circle.CircleIndexDelta
import app.renbero.shared.circle.CircleIndexDeltaCodec
import app.renbero.shared.circle.CircleIndexEnvelope
import app.renbero.shared.circle.CircleIndexEnvelopeCodec

import org.bouncycastle.crypto.InvalidCipherTextException
import org.bouncycastle.crypto.modes.ChaCha20Poly1305
import org.bouncycastle.crypto.params.AEADParameters
import org.bouncycastle.crypto.params.KeyParameter

/**
 * ChaCha20-Poly1305 seal/open for the circle sync index.
 *
 * The envelope is signed over [CircleIndexEnvelopeCodec.encodeForSigning];
 * opening requires a valid signature, successful authentication and a delta
 * whose circle, epoch and sender match the envelope.
 */
object CircleIndexCrypto {
    /**
     * This is the ChaCha20 key length. Seal rejects other sizes by throwing
     * IllegalArgumentException, while open returns null.
     */
    private const val KEY_BYTES = 32

    fun seal(
        delta: CircleIndexDelta,
        epochKey: ByteArray,
        manifestHash: ByteArray,
        nonce: ByteArray,
        sign: (ByteArray) -> ByteArray,
    ): CircleIndexEnvelope {
        require(epochKey.size == KEY_BYTES)
        require(manifestHash.size == 32)
        // ChaCha20-Poly1305 takes a 12-byte nonce, and it must not repeat under the same epoch
        // key.
        require(nonce.size == 12)
        val deltaBytes = CircleIndexDeltaCodec.encode(delta)
        // Open rebuilds this data from the envelope header, so changing any header field makes the
        // tag check fail.
        val aad = CircleIndexEnvelopeCodec.associatedData(
            delta.circleId,
            delta.epoch,
            delta.senderDeviceSerial,
            manifestHash,
            nonce,
        )
        val sealed = process(encrypt = true, key = epochKey, nonce = nonce, aad = aad, input = deltaBytes)
        // The output is the plaintext plus a 16-byte tag, so an encoded delta of up to 65520 bytes
        // passes.
        require(sealed.size <= 65536)
        // The signature field is left empty here, so the signed encoding covers the header and
        // ciphertext without any signature.
        val unsigned = CircleIndexEnvelope(
            delta.circleId,
            delta.epoch,
            delta.senderDeviceSerial,
            manifestHash,
            nonce,
            sealed,
            ByteArray(0),
        )
        val signature = sign(CircleIndexEnvelopeCodec.encodeForSigning(unsigned))
        return CircleIndexEnvelope(
            unsigned.circleId,
            unsigned.epoch,
            unsigned.senderDeviceSerial,
            unsigned.copyManifestHash(),
            unsigned.copyNonce(),
            unsigned.copySealedDelta(),
            signature,
        )
    }

    fun open(
        envelope: CircleIndexEnvelope,
        epochKey: ByteArray,
        verify: (message: ByteArray, signature: ByteArray) -> Boolean,
    ): CircleIndexDelta? {
        if (epochKey.size != KEY_BYTES) return null
        // The signature is checked before decryption, so envelopes that fail it never reach the
        // cipher.
        if (!verify(CircleIndexEnvelopeCodec.encodeForSigning(envelope), envelope.copySignature())) return null
        val aad = CircleIndexEnvelopeCodec.associatedData(
            envelope.circleId,
            envelope.epoch,
            envelope.senderDeviceSerial,
            envelope.copyManifestHash(),
            envelope.copyNonce(),
        )
        // Only an authentication failure, which process raises as SecurityException, is turned
        // into null here.
        val plain = try {
            process(encrypt = false, key = epochKey, nonce = envelope.copyNonce(), aad = aad, input = envelope.copySealedDelta())
        } catch (_: SecurityException) {
            return null
        }
        val delta = CircleIndexDeltaCodec.decode(plain) ?: return null
        // The decrypted delta must agree with the header, so a valid ciphertext cannot be
        // presented under a different circle, epoch or sender.
        if (delta.circleId != envelope.circleId) return null
        if (delta.epoch != envelope.epoch) return null
        if (delta.senderDeviceSerial != envelope.senderDeviceSerial) return null
        return delta
    }

    private fun process(
        encrypt: Boolean,
        key: ByteArray,
        nonce: ByteArray,
        aad: ByteArray,
        input: ByteArray,
    ): ByteArray {
        val cipher = ChaCha20Poly1305()
        // The value 128 is the tag size in bits, which is 16 bytes.
        cipher.init(encrypt, AEADParameters(KeyParameter(key), 128, nonce, aad))
        // The buffer is sized for the tag: a 100-byte input needs 116 bytes when encrypting and
        // gives 84 when decrypting.
        val out = ByteArray(cipher.getOutputSize(input.size))
        val written = cipher.processBytes(input, 0, input.size, out, 0)
        return try {
            // The result is trimmed to the bytes actually written. When decrypting, doFinal
            // verifies the tag and throws on a mismatch.
            out.copyOf(written + cipher.doFinal(out, written))
        } catch (error: InvalidCipherTextException) {
            throw SecurityException("circle sync-index authentication failed", error)
        }
    }
}
