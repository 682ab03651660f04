/*
 * Crypto helpers for settings documents: AES-GCM sealing into a nonce-prefixed envelope, a
 * one-block HKDF-SHA256, a check for fixed-length URL-safe tokens, and the newline-joined info
 * string used for key wrapping. encrypt and decryptSettingsEnvelope share one envelope layout and
 * both go through aesGcm with empty associated data. keyWrapInfo validates every token with
 * isUrlSafeToken before joining.
 */
package app.renbero.sync;

import app.renbero.crypto.noise.NoiseCrypto;

import app.renbero.collections.ByteArrays;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class SettingsCrypto {
    /**
     * One shared generator, used by encrypt for fresh nonces.
     */
    public static final SecureRandom random = new SecureRandom();

    public static byte[] aesGcm(boolean encrypt, byte[] key, byte[] nonce, byte[] aad, byte[] input)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
        // Modes 1 and 2 are Cipher.ENCRYPT_MODE and DECRYPT_MODE. The 128-bit tag makes ciphertext
        // 16 bytes longer than its plaintext.
        instance.init(encrypt ? 1 : 2, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        // Empty AAD skips updateAAD entirely. On decryption a tag mismatch throws
        // AEADBadTagException, which is a BadPaddingException.
        if (aad.length != 0) {
            instance.updateAAD(aad);
        }
        byte[] doFinal = instance.doFinal(input);
        Intrinsics.checkNotNullExpressionValue(doFinal, "doFinal(...)");
        return doFinal;
    }

    /**
     * Extract step: the PRK is HMAC(salt, ikm). Expand step: a single block HMAC(PRK, info ||
     * 0x01). The output is one HMAC block, 32 bytes for SHA-256.
     */
    public static byte[] hkdfSha256(byte[] ikm, byte[] salt, byte[] info) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ikm, "ikm");
        // An empty salt is rejected with IllegalArgumentException before any hashing.
        if (!(salt.length != 0)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        NoiseCrypto noiseCrypto = NoiseCrypto.INSTANCE;
        byte[] hmacSha256 = noiseCrypto.hmacSha256(salt, ikm);
        try {
            return noiseCrypto.hmacSha256(hmacSha256, ByteArrays.concat(info, new byte[]{1}));
        } finally {
            // The intermediate PRK is wiped in finally, even if the expand step throws; the
            // returned block is not wiped.
            ByteArrays.wipe(hmacSha256);
        }
    }

    /**
     * The length is checked first, then every character. For example, (3, "a-Z") is true, (3,
     * "a+Z") is false because of '+', and (4, "a-Z") is false without scanning.
     */
    public static boolean isUrlSafeToken(int length, String token) {
        if (token.length() != length) {
            return false;
        }
        for (int index = 0; index < token.length(); index++) {
            char charAt = token.charAt(index);
            // '[', '{' and ':' are the characters just after 'Z', 'z' and '9', so the allowed set
            // is A–Z, a–z, 0–9, '-' and '_'.
            if (!('A' <= charAt && charAt < '[') && !('a' <= charAt && charAt < '{') && !('0' <= charAt && charAt < ':') && charAt != '-' && charAt != '_') {
                return false;
            }
        }
        return true;
    }

    /**
     * Encrypts a settings document into the envelope decryptSettingsEnvelope reads: a fresh 12-byte
     * nonce followed by the AES-GCM ciphertext and tag. Only 256-bit keys are accepted.
     */
    public static byte[] encrypt(byte[] key, byte[] plaintext)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (!(key.length == 32)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Each call draws a new 12-byte nonce, because GCM must not reuse a nonce under the same
        // key.
        byte[] nonce = new byte[12];
        random.nextBytes(nonce);
        return ByteArrays.concat(nonce, aesGcm(true, key, nonce, new byte[0], plaintext));
    }

    public static byte[] decryptSettingsEnvelope(byte[] key, byte[] envelope)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (!(key.length == 32)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // 29 is 12 nonce bytes plus the 16-byte tag plus at least one ciphertext byte; shorter
        // input is rejected before any decryption.
        if (envelope.length < 29) {
            throw new IllegalArgumentException("invalid settings envelope");
        }
        // Layout: 12-byte nonce followed by the ciphertext and GCM tag.
        byte[] copyRange = ByteArrays.copyRange(0, 12, envelope);
        return aesGcm(false, key, copyRange, new byte[0], ByteArrays.copyRange(12, envelope.length, envelope));
    }

    /**
     * Requires a 22-character URL-safe accountId, a positive epoch, and two 43-character URL-safe
     * keys; any failure throws IllegalArgumentException. None of these tokens can contain a
     * newline, so the joined fields cannot run into one another.
     */
    public static byte[] keyWrapInfo(long epoch, String accountId, String firstKey, String secondKey) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(accountId, "accountId");
        if (!isUrlSafeToken(22, accountId) || epoch <= 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!isUrlSafeToken(43, firstKey) || !isUrlSafeToken(43, secondKey)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The result is the UTF-8 text "renbero-settings-key-wrap-v2", then accountId, epoch,
        // firstKey and secondKey, each on its own line; for example, epoch 5 appears as the line
        // "5".
        StringBuilder sb = new StringBuilder("renbero-settings-key-wrap-v2\n");
        sb.append(accountId);
        sb.append('\n');
        sb.append(epoch);
        sb.append('\n');
        sb.append(firstKey);
        sb.append('\n');
        sb.append(secondKey);
        byte[] bytes = sb.toString().getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return bytes;
    }
}
