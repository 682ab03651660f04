/*
 * Builds and opens signed envelopes that carry a 32-byte epoch key sealed to one recipient device.
 * sealEnvelope packs a fixed 107-byte payload, seals it to the recipient's public key, then has
 * the caller's signer sign the encoded envelope. openEnvelope runs the same steps in reverse: it
 * verifies the signature, opens the sealed bytes with the recipient's private key, and checks each
 * header field against the envelope's own fields before releasing the key. Both methods share
 * MAGIC and the payload layout, so a change to one must be mirrored in the other.
 */
package app.circle.envelope;

import app.renbero.dedup.SealedBox;
import app.circle.CircleCodec;
import app.circle.CircleId;
import app.circle.CircleId2;
import app.circle.SealedEnvelope;
import functions.ContentFunction1;
import functions.ContentFunction3;
import dallavex.CirclePublicKey;
import util.ByteArrays;

import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class CircleEpochKeyEnvelopeCodec {

    /**
     * Written first in every payload and compared byte-for-byte on open, so changing it makes
     * envelopes sealed earlier fail to open.
     */
    public static final byte[] MAGIC = {0x43, 0x45, 0x01}; // "CE", version 1

    /**
     * Verifies the envelope signature, opens the sealed payload and checks it against the envelope.
     * Returns the 32-byte epoch key, or null if any step fails.
     */
    public static byte[] openEnvelope(SealedEnvelope envelope, byte[] recipientNoisePrivateKey, byte[] senderDeviceSerial, ContentFunction3 signatureVerifier) {
        byte[] result;
        try {
            // Both key inputs must be exactly 32 bytes; a wrong length throws here and is turned
            // into null below.
            if (recipientNoisePrivateKey.length != 32) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (senderDeviceSerial.length != 32) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Makes the same encodeEnvelope call with false that sealEnvelope hands to the signer,
            // so both sides work on matching bytes. The signature is checked before any decryption
            // is tried.
            byte[] encoded = CircleCodec.encodeEnvelope(envelope, false);
            byte[] signature = Arrays.copyOf(envelope.signature, envelope.signature.length);
            if (!(Boolean) signatureVerifier.invoke(senderDeviceSerial, encoded, signature)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            byte[] sealedEpochKey = Arrays.copyOf(envelope.sealedEpochKey, envelope.sealedEpochKey.length);
            // The private key passed in must pair with the public key given to sealEnvelope;
            // otherwise opening fails and the method returns null.
            byte[] header = SealedBox.open(recipientNoisePrivateKey, sealedEpochKey);
            try {
                // 107 is the full payload, 3+16+8+16+32+32; any other length is rejected before
                // any field is read.
                if (header.length != 107) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                ByteBuffer buffer = ByteBuffer.wrap(header);
                byte[] magic = MAGIC;
                byte[] arrayMagic = new byte[3];
                buffer.get(arrayMagic);
                if (!Arrays.equals(arrayMagic, magic)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                byte[] circleIdBytes = new byte[16];
                buffer.get(circleIdBytes);
                // Each field is read in the order sealEnvelope wrote it, and each is compared with
                // the matching envelope field. A header copied from another circle, epoch,
                // recipient or sender is therefore rejected even when its signature is valid.
                if (!Arrays.equals(circleIdBytes, envelope.circleId.getBytes())) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (buffer.getLong() != envelope.epoch) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                byte[] serialBytes = new byte[16];
                buffer.get(serialBytes);
                if (!Arrays.equals(serialBytes, envelope.recipientSerial.getBytes())) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                byte[] senderKeyBytes = new byte[32];
                buffer.get(senderKeyBytes);
                byte[] expectedSenderKey = Arrays.copyOf(envelope.senderKey, envelope.senderKey.length);
                if (!Arrays.equals(senderKeyBytes, expectedSenderKey)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // The epoch key goes into a new array, so wiping the header afterwards does not
                // erase the returned key.
                byte[] epochKey = new byte[32];
                result = epochKey;
                buffer.get(epochKey);
            } finally {
                // Runs whether or not the checks pass, so the decrypted header never outlives this
                // call.
                ByteArrays.wipe(header);
            }
        } catch (Throwable failure) {
            // Every failure becomes null: a bad length, a false signature check, a field mismatch,
            // or any throwable from encoding, opening or buffer reads. Callers get no reason for
            // the failure.
            result = null;
        }
        return result;
    }

    public static SealedEnvelope sealEnvelope(
            CircleId2 circleId,
            long epoch,
            CirclePublicKey recipientDeviceSerial,
            byte[] senderKey,
            CircleId circleRef,
            byte[] recipientNoisePublicKey,
            byte[] epochKey,
            ContentFunction1 signer
    ) {
        // The epoch must be at least 1, and both sender key and epoch key must be 32 bytes.
        if (epoch < 1L || senderKey.length != 32 || epochKey.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (recipientNoisePublicKey.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Payload: magic(3) | circleId(16) | epoch(8) | recipientSerial(16) | senderKey(32) | epochKey(32)
        byte[] array = ByteBuffer.allocate(107).put(MAGIC).put(circleId.getBytes()).putLong(epoch)
                .put(recipientDeviceSerial.getBytes()).put(senderKey).put(epochKey).array();
        // The plaintext is sealed to the recipient's public key; only openEnvelope with the
        // matching private key can recover it.
        byte[] sealed = SealedBox.seal(recipientNoisePublicKey, array);
        // This first envelope carries an empty signature and exists only to be encoded and signed.
        SealedEnvelope envelope = new SealedEnvelope(circleId, epoch, recipientDeviceSerial, senderKey, circleRef, sealed, new byte[0]);
        // The signer gets the same encoding that openEnvelope later passes to its verifier, and it
        // must return exactly 64 bytes.
        byte[] signature = (byte[]) signer.invoke(CircleCodec.encodeEnvelope(envelope, false));
        if (signature.length != 64) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The plaintext payload holding the epoch key is wiped once it has been sealed and signed.
        ByteArrays.wipe(array);
        byte[] sealedEpochKey = Arrays.copyOf(envelope.sealedEpochKey, envelope.sealedEpochKey.length);
        // The returned envelope matches the signed one field for field, except that it now carries
        // the signature.
        return new SealedEnvelope(circleId, epoch, recipientDeviceSerial, senderKey, circleRef, sealedEpochKey, signature);
    }
}
