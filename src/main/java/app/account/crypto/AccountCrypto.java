package app.account.crypto;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;
import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;


import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.text.Normalizer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Pair;


public final class AccountCrypto {

    public static final SecureRandom random = new SecureRandom();

    /** A fresh random 16-byte sync event id. */
    public static byte[] randomNonce() {
        byte[] id = new byte[16];
        random.nextBytes(id);
        return id;
    }

    // Cipher mode 1 encrypts, 2 decrypts.
    public static byte[] aesGcm(boolean encrypt, byte[] key, byte[] iv, byte[] aad, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(encrypt ? 1 : 2, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            cipher.updateAAD(aad);
            byte[] result = cipher.doFinal(data);
            Intrinsics.checkNotNullExpressionValue(result, "doFinal(...)");
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static KeyMaterial deriveAccountKeys(String label, char[] password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        String normalized = Normalizer.normalize(new String(password), Normalizer.Form.NFC);
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        AccountContextInfo.requireBase64UrlField(22, label);
        byte[] digest = sha256.digest(StringsKt.encodeToByteArray("parlora-account-v2-kdf-salt-v1\u0000".concat(label)));
        Intrinsics.checkNotNull(normalized);
        char[] charArray = normalized.toCharArray();
        Intrinsics.checkNotNullExpressionValue(charArray, "toCharArray(...)");
        PBEKeySpec keySpec = new PBEKeySpec(charArray, digest, 600000, 256);
        byte[] encoded;
        try {
            encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(keySpec).getEncoded();
        } finally {
            keySpec.clearPassword();
        }
        KeyMaterial keyMaterial;
        try {
            Intrinsics.checkNotNull(encoded);
            keyMaterial = new KeyMaterial(hkdf(encoded, AccountContextInfo.authInfo), hkdf(encoded, AccountContextInfo.wrapInfo));
        } catch (Throwable th) {
            Intrinsics.checkNotNull(encoded);
            Arrays.fill(encoded, (byte) 0);
            throw th;
        }
        Arrays.fill(encoded, (byte) 0);
        return keyMaterial;
    }

    // The envelope is a 12-byte nonce followed by the GCM ciphertext and tag.
    public static byte[] decryptEvent(byte[] scopeKey, byte[] envelope, String accountId, int keyVersion, long sequence, String eventId) {
        Intrinsics.checkNotNullParameter(scopeKey, "scopeKey");
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        if (scopeKey.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (envelope.length < 29) {
            throw new IllegalArgumentException("invalid event envelope");
        }
        byte[] aad = AccountContextInfo.buildEventAad(keyVersion, sequence, accountId, eventId);
        return aesGcm(false, scopeKey, ArraysKt.copyOfRange(envelope, 0, 12), aad, ArraysKt.copyOfRange(envelope, 12, envelope.length));
    }

    public static byte[] deriveVaultScopeKey(String vault, byte[] accountKey) {
        if (accountKey.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] label = AccountContextInfo.authInfo;
        if (!SetsKt.setOf(new String[]{"settings", "contacts", "timeline", "files"}).contains(vault)) {
            throw new IllegalArgumentException("unknown scope");
        }
        return hkdf(accountKey, StringsKt.encodeToByteArray("parlora/vault/" + vault + "/v2"));
    }

    public static byte[] encryptEvent(byte[] scopeKey, byte[] plaintext, String accountId, int keyVersion, long sequence, String eventId) {
        byte[] nonce = new byte[12];
        random.nextBytes(nonce);
        Intrinsics.checkNotNullParameter(scopeKey, "scopeKey");
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        if (scopeKey.length != 32 || nonce.length != 12) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] aad = AccountContextInfo.buildEventAad(keyVersion, sequence, accountId, eventId);
        return ArraysKt.plus(nonce, aesGcm(true, scopeKey, nonce, aad, plaintext));
    }

    public static byte[] unwrapKey(byte[] key, byte[] iv, byte[] ciphertext, String accountId, long eventCount, long eventIndex) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        if (key.length != 32 || iv.length != 12) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (ciphertext.length != 48) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] plaintext = aesGcm(false, key, iv, AccountContextInfo.buildAskInfo(eventCount, accountId, eventIndex), ciphertext);
        if (plaintext.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return plaintext;
    }

    public static Pair wrapKey(byte[] key, byte[] data, String accountId, long eventIndex) {
        byte[] nonceBytes = new byte[12];
        random.nextBytes(nonceBytes);
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        if (key.length != 32 || data.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (nonceBytes.length != 12) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] ciphertext = aesGcm(true, key, nonceBytes, AccountContextInfo.buildAskInfo(eventIndex, accountId, 1L), data);
        byte[] nonceCopy = Arrays.copyOf(nonceBytes, nonceBytes.length);
        Intrinsics.checkNotNullExpressionValue(nonceCopy, "copyOf(...)");
        return new Pair(nonceCopy, ciphertext);
    }

    // HKDF-SHA256 with an all-zero salt, producing a single 32-byte output block.
    public static byte[] hkdf(byte[] key, byte[] info) {
        try {
            Intrinsics.checkNotNullParameter(info, "info");
            byte[] zeroSalt = new byte[32];
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(zeroSalt, "HmacSHA256"));
            byte[] prk = mac.doFinal(key);
            Intrinsics.checkNotNullExpressionValue(prk, "doFinal(...)");
            try {
                byte[] infoWithCounter = ArraysKt.plus(info, new byte[]{1});
                Mac expandMac = Mac.getInstance("HmacSHA256");
                expandMac.init(new SecretKeySpec(prk, "HmacSHA256"));
                byte[] okm = expandMac.doFinal(infoWithCounter);
                Intrinsics.checkNotNullExpressionValue(okm, "doFinal(...)");
                return okm;
            } finally {
                Arrays.fill(prk, (byte) 0);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
