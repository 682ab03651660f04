/*
 * Wraps one direction of a Noise transport: a ChaCha20-Poly1305 key and a 64-bit counter used as
 * the nonce, which advances after each successful encrypt or decrypt. While the key is null, both
 * directions pass data through as copies. All methods are synchronized on the instance, so the
 * counter and key are read and updated together. After destroy, every operation throws.
 */
package app.renbero.crypto.noise;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;


public final class CipherState {
    public static final Companion Companion;
    public static final int $stable = 8;

    private byte[] key;
    private long nonce;
    private boolean destroyed;

    /**
     * Stores the array itself rather than a copy, so destroy also zeroes the caller's array.
     */
    public CipherState(byte[] key) {
        this.key = key;
    }

    public final synchronized byte[] encryptWithAd(byte[] ad, byte[] plaintext) {
        byte[] copyOf;

        Intrinsics.checkNotNullParameter(ad, "ad");
        Intrinsics.checkNotNullParameter(plaintext, "plaintext");
        if (this.destroyed) {
            throw new IllegalStateException("Noise cipher destroyed");
        } else if (this.key == null) {
            copyOf = Arrays.copyOf(plaintext, plaintext.length);
            Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
            return copyOf;
        } else {
            long j = this.nonce;
            // A nonce of -1 (all 64 bits set) is refused rather than used.
            if (j == -1) {
                throw new IllegalStateException("nonce exhausted");
            }
            copyOf = NoiseCrypto.INSTANCE.encrypt(this.key, j, ad, plaintext);
            this.nonce++;
            return copyOf;
        }
    }

    public final synchronized byte[] decryptWithAd(byte[] ad, byte[] ciphertext) {
        byte[] decrypt;

        Intrinsics.checkNotNullParameter(ad, "ad");
        Intrinsics.checkNotNullParameter(ciphertext, "ciphertext");
        if (this.destroyed) {
            throw new IllegalStateException("Noise cipher destroyed");
        } else if (this.key == null) {
            decrypt = Arrays.copyOf(ciphertext, ciphertext.length);
            Intrinsics.checkNotNullExpressionValue(decrypt, "copyOf(...)");
            return decrypt;
        } else {
            long nonceValue = this.nonce;
            if (nonceValue == -1) {
                throw new IllegalStateException("nonce exhausted");
            }
            // If decrypt throws, the increment below is skipped, so a rejected frame does not
            // consume a nonce.
            decrypt = NoiseCrypto.INSTANCE.decrypt(this.key, nonceValue, ad, ciphertext);
            this.nonce++;
            return decrypt;
        }
    }

    public final synchronized byte[] decryptWithAdLookahead(byte[] ad, byte[] ciphertext, int maxAhead) {
        byte[] copyOf;

        Intrinsics.checkNotNullParameter(ad, "ad");
        Intrinsics.checkNotNullParameter(ciphertext, "ciphertext");
        // maxAhead must be in 0..32; a value of 0 tries only the current nonce.
        if (maxAhead < 0 || maxAhead >= 33) {
            throw new IllegalArgumentException("lookahead window out of range");
        }

        if (this.destroyed) {
            throw new IllegalStateException("Noise cipher destroyed");
        }

        if (this.key == null) {
            copyOf = Arrays.copyOf(ciphertext, ciphertext.length);
            Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
            return copyOf;
        }

        // Try the current nonce and up to maxAhead later ones; the first that decrypts advances the counter.
        Exception lastError = null;
        if (maxAhead >= 0) {
            int attempt = 0;
            while (true) {
                long candidate = this.nonce + attempt;
                if (candidate < 0 || candidate == -1) {
                    break;
                }

                try {
                    copyOf = NoiseCrypto.INSTANCE.decrypt(this.key, candidate, ad, ciphertext);
                    // Counters that were skipped are not retried later: with nonce 5 and maxAhead
                    // 2 the method tries 5, 6 and 7, and if 7 succeeds the counter becomes 8.
                    this.nonce = candidate + 1L;
                    return copyOf;
                } catch (Exception e2) {
                    lastError = e2;
                    if (attempt == maxAhead) {
                        break;
                    }
                    attempt++;
                }
            }
        }

        // Reached only when every candidate failed; the counter is unchanged and the last
        // decryption error is attached as the cause.
        throw new IllegalStateException("Noise frame rejected", lastError);
    }

    public final synchronized void destroy() {
        // The flag is set first, so later calls throw; otherwise the null key assigned below would
        // send them down the pass-through path.
        this.destroyed = true;
        if (this.key != null) {
            Arrays.fill(this.key, (byte) 0);
        }
        this.key = null;
    }

    static {
        Companion = new Companion(null);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {
        }
    }
}
