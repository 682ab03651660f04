/*
 * Holds the running state of a Noise-style handshake: a chaining key and a handshake hash, both
 * seeded from the protocol name. mixKey advances the chaining key through HKDF and rekeys the
 * handshake cipher. encryptAndHash and decryptAndHash bind each payload to the current hash and
 * then fold the ciphertext into it. split derives two transport ciphers from the final chaining
 * key.
 */
package app.renbero.crypto.noise;

import java.util.Arrays;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class SymmetricState {

    private CipherState cipher;

    private byte[] chainingKey;
    private byte[] handshakeHash;

    public SymmetricState(final String protocolName) {
        Intrinsics.checkNotNullParameter(protocolName, "protocolName");

        cipher = new CipherState(null);

        // Protocol names of up to 32 bytes are zero-padded; longer ones are hashed.
        final byte[] protocolBytes = protocolName.getBytes(Charsets.UTF_8);

        byte[] h;
        if (protocolBytes.length <= 32) {
            h = new byte[32];
            System.arraycopy(protocolBytes, 0, h, 0, protocolBytes.length);
        } else {
            h = NoiseCrypto.INSTANCE.sha256(protocolBytes);
        }

        handshakeHash = h;
        // Copied so the two fields never share one array, though both start equal.
        chainingKey = Arrays.copyOf(h, h.length);
    }

    public byte[] getHandshakeHash() {
        // Returns a copy so callers cannot alter the live hash.
        return Arrays.copyOf(handshakeHash, handshakeHash.length);
    }

    public void mixHash(final byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        handshakeHash = NoiseCrypto.INSTANCE.sha256(ArraysKt.plus(handshakeHash, data));
    }

    public void mixKey(final byte[] inputKeyMaterial) {
        Intrinsics.checkNotNullParameter(inputKeyMaterial, "inputKeyMaterial");

        // First HKDF output replaces the chaining key and the second keys a fresh handshake
        // cipher.
        final byte[][] keys = NoiseCrypto.INSTANCE.hkdf(chainingKey, inputKeyMaterial, 2);
        chainingKey = keys[0];
        cipher = new CipherState(keys[1]);
    }

    public byte[] encryptAndHash(final byte[] plaintext) {
        Intrinsics.checkNotNullParameter(plaintext, "plaintext");
        final byte[] ciphertext = cipher.encryptWithAd(handshakeHash, plaintext);
        mixHash(ciphertext);
        return ciphertext;
    }

    public byte[] decryptAndHash(final byte[] ciphertext) {
        Intrinsics.checkNotNullParameter(ciphertext, "ciphertext");
        final byte[] plaintext = cipher.decryptWithAd(handshakeHash, ciphertext);
        // Hashing the ciphertext, as encryptAndHash does, keeps both peers' hashes equal.
        mixHash(ciphertext);
        return plaintext;
    }

    public Pair split() {
        // Empty input material, and keys[0] and keys[1] map to the first and second Pair elements.
        final byte[][] keys = NoiseCrypto.INSTANCE.hkdf(chainingKey, new byte[0], 2);
        final CipherState firstCipher = new CipherState(keys[0]);
        final CipherState secondCipher = new CipherState(keys[1]);
        return new Pair(firstCipher, secondCipher);
    }
}
