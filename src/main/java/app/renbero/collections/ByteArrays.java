package app.renbero.collections;

import java.util.Arrays;

/** Byte-array helpers the decompiled code calls (Kotlin's ArraysKt plus wiping of key material). */
public final class ByteArrays {
    private ByteArrays() {}

    /** Overwrites the array with zeros; null is ignored. */
    public static void wipe(byte[] bytes) {
        if (bytes != null) {
            // Zeroing happens in place, so every holder of this array sees zeros afterwards.
            Arrays.fill(bytes, (byte) 0);
        }
    }

    /** The two arrays one after the other. */
    public static byte[] concat(byte[] first, byte[] second) {
        // copyOf pads with zeros up to the total length, then second fills the tail. For example,
        // 3 and 2 bytes give 5. A total over Integer.MAX_VALUE turns negative and throws.
        byte[] out = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    /** Bytes from index {@code from} (inclusive) to {@code to} (exclusive). */
    public static byte[] copyRange(int from, int to, byte[] bytes) {
        // Without this check, Arrays.copyOfRange would pad past the end with zeros instead of
        // throwing.
        if (to > bytes.length) {
            throw new IndexOutOfBoundsException("toIndex (" + to + ") is greater than size (" + bytes.length + ").");
        }
        return Arrays.copyOfRange(bytes, from, to);
    }

    /** HMAC-SHA256 of data under key. */
    public static byte[] hmacSha256(byte[] key, byte[] data) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            // HmacSHA256 is a standard JVM algorithm, so this is not expected. An empty key makes
            // SecretKeySpec throw IllegalArgumentException, which is not caught here.
            throw new IllegalStateException(e);
        }
    }
}
