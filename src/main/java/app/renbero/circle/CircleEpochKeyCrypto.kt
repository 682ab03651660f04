/*
 * Wraps a circle epoch key for one recipient device and unwraps it again. seal packs a fixed-size
 * plaintext (magic, circle id, epoch, recipient serial, manifest hash, key) and encrypts it to the
 * recipient's public key with SealedBox. The caller's sign function then signs the envelope's
 * signing encoding. open reverses this: it checks the signature first, then decrypts. It accepts
 * the key only if each bound field in the plaintext equals the envelope's cleartext field, and
 * otherwise returns null.
 */
package app.renbero.circle

import app.renbero.shared.circle.CircleEpochKeyEnvelope
import app.renbero.shared.circle.CircleEpochKeyEnvelopeCodec
import app.renbero.shared.circle.CircleId
import app.renbero.shared.circle.CircleRootId
import app.renbero.shared.trust.DeviceSerial
import app.renbero.store.SealedBox

import java.nio.ByteBuffer
import java.util.Arrays

object CircleEpochKeyCrypto {
    private const val KEY_BYTES = 32
    private const val HASH_BYTES = 32

    // magic + circle id + epoch + recipient device serial + manifest hash + epoch key
    private const val PLAINTEXT_BYTES = 3 + 16 + 8 + 16 + 32 + 32
    private val magic = byteArrayOf('C'.code.toByte(), 'E'.code.toByte(), 1)

    fun seal(
        circleId: CircleId,
        epoch: Long,
        recipientDeviceSerial: DeviceSerial,
        manifestHash: ByteArray,
        signerRootIdentityId: CircleRootId,
        recipientNoisePublicKey: ByteArray,
        epochKey: ByteArray,
        sign: (ByteArray) -> ByteArray
    ): CircleEpochKeyEnvelope {
        require(epoch >= 1L && manifestHash.size == HASH_BYTES && epochKey.size == KEY_BYTES)
        require(recipientNoisePublicKey.size == KEY_BYTES)
        val plaintext = ByteBuffer.allocate(PLAINTEXT_BYTES)
            .put(magic)
            .put(circleId.copyBytes())
            .putLong(epoch)
            .put(recipientDeviceSerial.copyBytes())
            .put(manifestHash)
            .put(epochKey)
            .array()
        val sealedEpochKey = SealedBox.seal(recipientNoisePublicKey, plaintext)
        // Built with an empty signature because the signature covers encodeForSigning of this
        // envelope and cannot exist yet.
        val unsigned = CircleEpochKeyEnvelope(
            circleId,
            epoch,
            recipientDeviceSerial,
            manifestHash,
            signerRootIdentityId,
            sealedEpochKey,
            ByteArray(0)
        )
        val signature = sign(CircleEpochKeyEnvelopeCodec.encodeForSigning(unsigned))
        require(signature.size == 64)
        plaintext.fill(0)
        val sealedBytes = unsigned.copySealedEpochKey()
        return CircleEpochKeyEnvelope(
            circleId,
            epoch,
            recipientDeviceSerial,
            manifestHash,
            signerRootIdentityId,
            sealedBytes,
            signature
        )
    }

    /**
     * runCatching turns every thrown exception, including failed require checks and decryption
     * errors, into a null result.
     */
    fun open(
        envelope: CircleEpochKeyEnvelope,
        recipientNoisePrivateKey: ByteArray,
        signerRootSigningPublicKey: ByteArray,
        verifySignature: (ByteArray, ByteArray, ByteArray) -> Boolean
    ): ByteArray? = runCatching {
        require(recipientNoisePrivateKey.size == KEY_BYTES)
        require(signerRootSigningPublicKey.size == KEY_BYTES)
        require(
            verifySignature(
                signerRootSigningPublicKey,
                CircleEpochKeyEnvelopeCodec.encodeForSigning(envelope),
                envelope.copySignature()
            )
        )
        val plaintext = SealedBox.open(recipientNoisePrivateKey, envelope.copySealedEpochKey())
        try {
            require(plaintext.size == PLAINTEXT_BYTES)
            val input = ByteBuffer.wrap(plaintext)
            val readMagic = ByteArray(magic.size).also(input::get)
            require(Arrays.equals(readMagic, magic))
            // The layout assumes 16-byte circle ids and serials; a mismatch here means the sealed
            // key was made for another circle, epoch or device.
            require(Arrays.equals(ByteArray(16).also(input::get), envelope.circleId.copyBytes()))
            require(input.long == envelope.epoch)
            require(Arrays.equals(ByteArray(16).also(input::get), envelope.recipientDeviceSerial.copyBytes()))
            require(Arrays.equals(ByteArray(HASH_BYTES).also(input::get), envelope.copyManifestHash()))
            // The last expression of try is the result, a separate array, so zeroing plaintext in
            // finally leaves the returned key intact.
            ByteArray(KEY_BYTES).also(input::get)
        } finally {
            plaintext.fill(0)
        }
    }.getOrNull()
}
