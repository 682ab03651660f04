/*
 * Seals and opens reconnect signals with keys held in memory. seal checks the signing seed against
 * bytes 53 to 85 of publicKey and validates the id, the frame range and the payload, then signs a
 * header-plus-payload with Ed25519 and encrypts it with AES-GCM behind a version byte and a random
 * IV. unseal reverses these steps and returns null on any failure. Both take their AES key from
 * secretKey through createCipher and bind publicKey as associated data. After close, getSharedKey
 * and seal throw, and unseal returns null.
 */
package app.browser;

import P5.E7_2;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;

import java.io.Closeable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BrowserReconnectCrypto implements Closeable, AutoCloseable {
    /**
     * Shared by all instances; it supplies the 12-byte IV for each seal call.
     */
    public static final SecureRandom random = new SecureRandom();

    public final byte[] publicKey;
    public final byte[] secretKey;
    /**
     * Set by close, and read by getSharedKey, by seal, and twice by unseal.
     */
    public boolean closed;

    public BrowserReconnectCrypto(byte[] publicKey, byte[] secretKey) {
        this.publicKey = publicKey;
        this.secretKey = secretKey;
    }

    /**
     * Throws once closed; otherwise returns what t6.l_2.l gives for range 0 to 32 of secretKey,
     * which feeds both hashIdentity and authToken.
     */
    public byte[] getSharedKey() {
        if (closed) throw new IllegalStateException("Check failed.");
        return t6.l_2.l(0, 32, secretKey);
    }

    /**
     * SHA-256 over the "id" label bytes joined by t6.l_2.y with the shared key; it throws
     * IllegalStateException after close because it goes through getSharedKey.
     */
    public byte[] hashIdentity() throws NoSuchAlgorithmException {
        byte[] data = t6.l_2.y(
                BrowserNativeSignals.labelBytes("id"),
                getSharedKey()
        );
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    /** The channel's id on the relay: the hash of the "id" label and the shared key. */
    public byte[] channelId() throws NoSuchAlgorithmException {
        return hashIdentity();
    }

    /** The reader's token on the relay: the hash of the "read" label and the shared key. */
    public byte[] authToken() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(t6.l_2.y(BrowserNativeSignals.labelBytes("read"), getSharedKey()));
    }

    /**
     * Range 64 to 96 of secretKey is the AES key and the GCM tag is 128 bits. The "aead" label
     * plus publicKey is added as associated data, so decryption fails if the sealing side used a
     * different publicKey. The key slice goes to t6.l_2.o in finally even when init throws.
     */
    public Cipher createCipher(int opmode, byte[] iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] key = t6.l_2.l(64, 96, secretKey);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(opmode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            cipher.updateAAD(t6.l_2.y(
                    BrowserNativeSignals.labelBytes("aead"),
                    publicKey
            ));
            return cipher;
        } finally {
            t6.l_2.o(key);
        }
    }

    public byte[] seal(byte[] id, long startFrame, long endFrame, byte[] payload, byte[] signingSeed) {
        // A fresh IV per call; it is written in clear into the output so unseal can rebuild the
        // cipher.
        byte[] iv = new byte[12];
        random.nextBytes(iv);

        if (closed) throw new IllegalStateException("Check failed.");
        if (signingSeed.length != 32) throw new IllegalArgumentException("Failed requirement.");

        // The seed must produce exactly the Ed25519 public key stored at bytes 53 to 85 of
        // publicKey, so a seed for any other key is rejected.
        Ed25519PrivateKeyParameters key = new Ed25519PrivateKeyParameters(signingSeed, 0);
        byte[] derivedPub = key.generatePublicKey().getEncoded();
        byte[] expectedPub = t6.l_2.l(53, 85, publicKey);
        if (!Arrays.equals(derivedPub, expectedPub)) throw new IllegalArgumentException("Failed requirement.");

        if (publicKey.length != 85 || id.length != 16) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        boolean allZero = true;
        for (byte b : id) {
            if (b != 0) {
                allZero = false;
                break;
            }
        }
        if (allZero) throw new IllegalArgumentException("Failed requirement.");

        // Frames must stay below 2^53 and the span may not exceed 90000.
        if (startFrame < 0L || startFrame >= 9007199254740992L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (endFrame < 0L || endFrame >= 9007199254740992L || endFrame <= startFrame) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Example: startFrame 10 with endFrame 90010 passes (span 90000), while endFrame 90011
        // fails.
        if ((endFrame - startFrame) > 90000L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // This cap bounds the sealed size: 1 version byte + 12 IV + 57 header + payload + 64
        // signature + 16 GCM tag = payload + 150, so the largest output is 262448, just under
        // unseal's upper limit.
        if (payload.length > 262298) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        // The payload must decode to a signal whose identityPublicKey equals the same bytes 53 to
        // 85 of publicKey that the seed was checked against.
        SignalMessage signal = BrowserNativeSignals.decode(payload);
        if (signal == null) throw new IllegalArgumentException("Required value was null.");

        byte[] signalPub = t6.l_2.l(53, 85, publicKey);
        if (!Arrays.equals(signal.identityPublicKey, signalPub)) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        // 57-byte header followed by the payload.
        byte[] header = new byte[payload.length + 57];
        t6.l_2.i(0, 0, 0, 14, BrowserNativeSignals.header, header);
        t6.l_2.g(publicKey, 5, 5, header, 21);
        t6.l_2.i(21, 0, 0, 12, id, header);
        // Fields go at offsets 37, 45 and 53 with widths 8, 8 and 4; 53 + 4 = 57 is where the
        // payload copy begins.
        BrowserNativeSignals.writeLong(startFrame, header, 37, 8);
        BrowserNativeSignals.writeLong(endFrame, header, 45, 8);
        BrowserNativeSignals.writeLong(payload.length, header, 53, 4);
        t6.l_2.i(57, 0, 0, 12, payload, header);

        // The signed bytes are the "signature" label, then publicKey, then the header, so the
        // signature only verifies together with this publicKey; unseal rebuilds the same input.
        byte[] sigInput = t6.l_2.y(
                t6.l_2.y(
                        BrowserNativeSignals.labelBytes("signature"),
                        publicKey
                ),
                header
        );

        byte[] encrypted = new byte[0];
        try {
            // Touches BrowserNativeCrypto so its static state is initialized.
            SecureRandom nativeRandom = BrowserNativeCrypto.random;
            // Bytes 57 onward of the header are the payload copy, and
            // BrowserNativeCrypto.verifySignal must accept them before anything is signed.
            if (!BrowserNativeCrypto.verifySignal(
                    t6.l_2.l(
                            57,
                            header.length,
                            header
                    )
            )) {
                throw new IllegalArgumentException("Failed requirement.");
            }

            Ed25519Signer signer = new Ed25519Signer();
            signer.init(true, key);
            signer.reset();
            signer.update(sigInput, 0, sigInput.length);
            byte[] signature = signer.generateSignature();
            // The plaintext is the header followed by the 64-byte Ed25519 signature; unseal splits
            // it back by taking the last 64 bytes.
            encrypted = t6.l_2.y(header, signature);

            byte[] prefix = t6.l_2.y(new byte[]{1}, iv);
            byte[] ciphertext = createCipher(Cipher.ENCRYPT_MODE, iv).doFinal(encrypted);
            return t6.l_2.y(prefix, ciphertext);
        } catch (Throwable e) {
            // Any failure, checked or not, leaves through sneakyThrow unchanged, and the finally
            // block still runs.
            throw sneakyThrow(e);
        } finally {
            // All three buffers go to t6.l_2.o on every exit; encrypted is still the empty array
            // if signing never happened.
            t6.l_2.o(header);
            t6.l_2.o(sigInput);
            t6.l_2.o(encrypted);
        }
    }

    public OpenedSignal unseal(long currentMillis, byte[] encrypted) {
        if (closed) return null;
        // 305 bytes minus 13 for version and IV and 16 for the tag leaves at least 276 plaintext
        // bytes, so the 64-byte split below never goes negative; 262449 is one above the largest
        // output seal can produce.
        if (encrypted.length < 305) return null;
        if (encrypted.length >= 262449) return null;

        byte[] copy = Arrays.copyOf(encrypted, encrypted.length);
        // Version byte, 12-byte IV, then the AES-GCM ciphertext.
        if (copy[0] != 1) return null;

        Object decrypted;
        try {
            // A wrong key, altered bytes or a different publicKey in the associated data makes
            // doFinal throw; the catch stores E7_2.a(e), and an s6.j_2 result makes payload null.
            decrypted = createCipher(
                    Cipher.DECRYPT_MODE,
                    t6.l_2.l(1, 13, copy)
            ).doFinal(copy, 13, copy.length - 13);
        } catch (Throwable e) {
            decrypted = E7_2.a(e);
        }
        byte[] payload = (byte[]) (decrypted instanceof s6.j_2 ? null : decrypted);
        if (payload == null) return null;

        byte[] header = t6.l_2.l(0, payload.length - 64, payload);
        byte[] signature = t6.l_2.l(
                payload.length - 64,
                payload.length,
                payload
        );

        byte[] sigInput = t6.l_2.y(
                t6.l_2.y(
                        BrowserNativeSignals.labelBytes("signature"),
                        publicKey
                ),
                header
        );
        try {
            Object valid;
            try {
                Ed25519Signer verifier = new Ed25519Signer();
                // Verifies against bytes 53 to 85 of publicKey, the same key seal checked the seed
                // against; a verifier that throws counts as invalid.
                Ed25519PublicKeyParameters verifyKey = new Ed25519PublicKeyParameters(t6.l_2.l(53, 85, publicKey), 0);
                verifier.init(false, verifyKey);
                verifier.reset();
                verifier.update(sigInput, 0, sigInput.length);
                valid = verifier.verifySignature(signature);
            } catch (Throwable e) {
                valid = E7_2.a(e);
            }
            if (!(Boolean) (valid instanceof s6.j_2 ? Boolean.FALSE : valid)) return null;
            // closed is read again after verification, so an instance closed in between returns
            // null.
            if (closed) return null;

            // parseSignal gets currentMillis together with the header, and a null from it ends the
            // call.
            OpenedSignal signal = BrowserNativeSignals.parseSignal(currentMillis, publicKey, header);
            if (signal == null) return null;

            // Touches BrowserNativeCrypto so its static state is initialized.
            SecureRandom nativeRandom = BrowserNativeCrypto.random;
            byte[] signalCopy = Arrays.copyOf(signal.payload, signal.payload.length);
            if (!BrowserNativeCrypto.verifySignal(signalCopy)) return null;
            return signal;
        } finally {
            // The plaintext, header and signature input go to t6.l_2.o whether the call returns a
            // signal or null.
            t6.l_2.o(payload);
            t6.l_2.o(header);
            t6.l_2.o(sigInput);
        }
    }

    @Override
    public void close() {
        // Sets closed before handing secretKey to t6.l_2.o; publicKey is left as it is.
        closed = true;
        t6.l_2.o(secretKey);
    }

    @Override
    public String toString() {
        return "BrowserReconnectCrypto(<redacted>)";
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the original throwable propagates as it is and no value is ever
        // returned; callers write throw sneakyThrow(e) so the statement counts as a throw.
        throw (T) thrown;
    }
}
