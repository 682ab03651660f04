/*
 * Provides the primitives a Noise handshake and transport need: X25519 key generation and
 * agreement, SHA-256, HMAC-SHA256, a chaining-key HKDF with up to three outputs, and
 * ChaCha20-Poly1305 with a counter-derived nonce. The functions are static and keep no per-call
 * state; the only shared object is the SecureRandom, which key generation and secureRandomBytes
 * both draw from. CipherState calls encrypt and decrypt with its counter. Peer IDs and
 * fingerprints are both derived from the SHA-256 of a static public key.
 */
package app.renbero.crypto.noise;

import kotlin.jvm.internal.Intrinsics;

import org.bouncycastle.crypto.digests.SHA256Digest;

import org.bouncycastle.crypto.modes.ChaCha20Poly1305;

import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

import java.security.SecureRandom;
import java.util.Arrays;

import kotlin.collections.ArraysKt;

public final class NoiseCrypto {
    public static final int $stable = 8;
    public static final NoiseCrypto INSTANCE = new NoiseCrypto();
    private static final SecureRandom random = new SecureRandom();

    private NoiseCrypto() {
    }

    /**
     * Draws a fresh X25519 private key from the shared SecureRandom and derives its public key;
     * both encodings are 32 bytes, which DhKeyPair checks.
     */
    public static DhKeyPair generateKeyPair() {
        SecureRandom random2 = random;
        X25519PrivateKeyParameters priv = new X25519PrivateKeyParameters(random2);
        X25519PublicKeyParameters pub = priv.generatePublicKey();

        byte[] privEncoded = priv.getEncoded();
        byte[] pubEncoded = pub.getEncoded();

        Intrinsics.checkNotNull(privEncoded);
        Intrinsics.checkNotNull(pubEncoded);

        return new DhKeyPair(privEncoded, pubEncoded);
    }

    /**
     * Rebuilds a key pair from a stored 32-byte private key by recomputing its public key; any
     * other length throws IllegalArgumentException before BouncyCastle sees the key.
     */
    public static DhKeyPair keyPairFromPrivate(byte[] privateKey) {
        Intrinsics.checkNotNullParameter(privateKey, "privateKey");
        if (privateKey.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        X25519PrivateKeyParameters priv = new X25519PrivateKeyParameters(privateKey, 0);
        byte[] privEnc = priv.getEncoded();
        Intrinsics.checkNotNullExpressionValue(privEnc, "getEncoded(...)");
        byte[] pubEnc = priv.generatePublicKey().getEncoded();
        Intrinsics.checkNotNullExpressionValue(pubEnc, "getEncoded(...)");
        return new DhKeyPair(privEnc, pubEnc);
    }

    /**
     * Returns the 32-byte X25519 shared secret of privateKey and peerPublicKey; both keys are read
     * from offset 0, so each must hold at least 32 bytes.
     */
    public static byte[] dh(byte[] privateKey, byte[] peerPublicKey) {
        Intrinsics.checkNotNullParameter(privateKey, "privateKey");
        Intrinsics.checkNotNullParameter(peerPublicKey, "publicKey");
        X25519PrivateKeyParameters priv = new X25519PrivateKeyParameters(privateKey, 0);
        X25519PublicKeyParameters pub = new X25519PublicKeyParameters(peerPublicKey, 0);
        byte[] secret = new byte[32];
        priv.generateSecret(pub, secret, 0);

        return secret;
    }

    /**
     * The peer ID is the first 8 bytes of SHA-256 over the static public key, so the same key
     * always yields the same ID.
     */
    public static byte[] peerIdFromStatic(byte[] staticPublicKey) {
        Intrinsics.checkNotNullParameter(staticPublicKey, "staticPublicKey");
        byte[] dig = sha256(staticPublicKey);
        byte[] copyOf = Arrays.copyOf(dig, 8);
        Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
        return copyOf;
    }

    public static String fingerprint(byte[] staticPublicKey) {
        Intrinsics.checkNotNullParameter(staticPublicKey, "staticPublicKey");
        byte[] dig = sha256(staticPublicKey);
        // A limit of -1 means no truncation, so the "..." marker never appears and the result is
        // all 64 lowercase hex digits of the digest.
        return ArraysKt.joinToString(dig, "", "", "", -1, "...", b -> hexByte(b));
    }

    public static byte[] sha256(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        byte[] out = new byte[32];
        SHA256Digest digest = new SHA256Digest();
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
        return out;
    }

    public static CharSequence hexByte(byte b) {
        return fingerprint$lambda$0(b);
    }

    private static final CharSequence fingerprint$lambda$0(byte it) {
        // %x on a Byte prints its unsigned value, so -1 becomes "ff" and 10 becomes "0a".
        return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(it)}, 1));
    }

    public static byte[] hmacSha256(byte[] key, byte[] message) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(message, "data");
        // HMAC with SHA-256's 64-byte block: a key longer than 64 bytes is first hashed down to 32
        // bytes, then the key is zero-padded to 64 bytes.
        byte[] blockKey = new byte[64];
        if (key.length > 64) {
            key = sha256(key);
        }
        System.arraycopy(key, 0, blockKey, 0, key.length);
        byte[] ipad = new byte[64];
        for (int i = 0; i < 64; i++) {
            ipad[i] = (byte) (blockKey[i] ^ 0x36);
        }

        byte[] opad = new byte[64];
        for (int i2 = 0; i2 < 64; i2++) {
            opad[i2] = (byte) (blockKey[i2] ^ 0x5C);
        }
        // The result is SHA-256(opad || SHA-256(ipad || message)), which is 32 bytes.
        byte[] inner = ArraysKt.plus(ipad, message);

        byte[] dig = sha256(inner);

        byte[] finalMsg = ArraysKt.plus(opad, dig);

        return sha256(finalMsg);
    }

    /**
     * Derives outputs from a chaining key: temp = HMAC(ck, ikm), out1 = HMAC(temp, 0x01), and each
     * later output is HMAC(temp, previous output || next counter byte). A numOutputs of 1 or 2
     * returns that many outputs; any other value, including 0 or 4, returns all three.
     */
    public static byte[][] hkdf(byte[] ck, byte[] ikm, int numOutputs) {
        Intrinsics.checkNotNullParameter(ck, "chainingKey");
        Intrinsics.checkNotNullParameter(ikm, "inputKeyMaterial");
        byte[] temp = hmacSha256(ck, ikm);

        byte[] k1 = hmacSha256(temp, new byte[]{1});

        if (numOutputs == 1) {
            return new byte[][]{k1};
        }
        byte[] k1Plus02 = ArraysKt.plus(k1, new byte[]{2});

        byte[] k2 = hmacSha256(temp, k1Plus02);

        if (numOutputs == 2) {
            return new byte[][]{k1, k2};
        }
        byte[] k2Plus03 = ArraysKt.plus(k2, new byte[]{3});

        byte[] k3 = hmacSha256(temp, k2Plus03);

        return new byte[][]{k1, k2, k3};
    }

    public static byte[] encrypt(byte[] key, long nonce, byte[] ad, byte[] plaintext) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(ad, "ad");
        Intrinsics.checkNotNullParameter(plaintext, "plaintext");
        // The key is passed whole, so it must have the 32-byte length ChaCha20 requires.
        ChaCha20Poly1305 cipher = new ChaCha20Poly1305();
        byte[] nb = noiseNonce(nonce);

        cipher.init(true, new ParametersWithIV(new KeyParameter(key, 0, key.length), nb));
        cipher.processAADBytes(ad, 0, ad.length);
        // The output holds the ciphertext followed by a 16-byte Poly1305 tag, so a 10-byte
        // plaintext yields 26 bytes.
        byte[] out = new byte[cipher.getOutputSize(plaintext.length)];
        int off = cipher.processBytes(plaintext, 0, plaintext.length, out, 0);

        doFinal(cipher, out, off);

        return out;
    }

    public static byte[] decrypt(byte[] key, long nonce, byte[] ad, byte[] ciphertext) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(ad, "ad");
        Intrinsics.checkNotNullParameter(ciphertext, "ciphertext");
        // Input shorter than the 16-byte tag cannot be valid and is refused before the cipher is
        // set up.
        if (ciphertext.length < 16) {
            throw new IllegalArgumentException("ciphertext too short");
        }
        ChaCha20Poly1305 cipher = new ChaCha20Poly1305();
        byte[] nb = noiseNonce(nonce);

        cipher.init(false, new ParametersWithIV(new KeyParameter(key, 0, key.length), nb));
        cipher.processAADBytes(ad, 0, ad.length);
        byte[] out = new byte[cipher.getOutputSize(ciphertext.length)];
        int off = cipher.processBytes(ciphertext, 0, ciphertext.length, out, 0);

        // doFinal verifies the tag and throws on a mismatch; the result is then trimmed to the
        // bytes actually written.
        int finalLen = doFinal(cipher, out, off) + off;

        byte[] copyOf = Arrays.copyOf(out, finalLen);
        Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
        return copyOf;
    }

    /**
     * Fills a new array of size bytes from the shared SecureRandom; a negative size throws
     * NegativeArraySizeException.
     */
    public static byte[] secureRandomBytes(int size) {
        byte[] buf = new byte[size];
        random.nextBytes(buf);
        return buf;
    }

    // 12-byte nonce: four zero bytes followed by the counter in little-endian order.
    private static byte[] noiseNonce(long counter) {
        byte[] nb = new byte[12];
        long counter2 = counter;
        // For counter 0x0102, bytes 4 and 5 become 0x02 and 0x01 and all other bytes stay zero.
        for (int i = 4; i < 12; i++) {
            nb[i] = (byte) (counter2 & 255);
            counter2 >>>= 8;
        }
        return nb;
    }

    // ChaCha20Poly1305.doFinal declares a checked exception; it is rethrown here unwrapped.
    private static int doFinal(ChaCha20Poly1305 cipher, byte[] out, int off) {
        try {
            return cipher.doFinal(out, off);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site and the cast is erased, so the original
     * throwable propagates without a throws clause. The RuntimeException return type lets callers
     * write throw, so the compiler sees that path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds an X25519 private and public key, each of which must be exactly 32 bytes; the arrays
     * are kept as given.
     */
    public static final class DhKeyPair {
        private final byte[] privateKey;
        private final byte[] publicKey;

        public DhKeyPair(byte[] privateKey, byte[] publicKey) {
            Intrinsics.checkNotNullParameter(privateKey, "privateKey");
            Intrinsics.checkNotNullParameter(publicKey, "publicKey");
            this.privateKey = privateKey;
            this.publicKey = publicKey;

            if (!(privateKey.length == 32 && publicKey.length == 32)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }

        public final byte[] getPrivateKey() {
            return this.privateKey;
        }

        public final byte[] getPublicKey() {
            return this.publicKey;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof DhKeyPair)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.privateKey, ((DhKeyPair) other).privateKey)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.publicKey, ((DhKeyPair) other).publicKey)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            return (Arrays.hashCode(this.privateKey) * 31) + Arrays.hashCode(this.publicKey);
        }

        public String toString() {
            return "DhKeyPair(privateKey=" + Arrays.toString(this.privateKey) + ", publicKey=" + Arrays.toString(this.publicKey) + ")";
        }
    }
}
