package app.browser;

import app.renbero.protocol.HexKt;

import java.util.Base64;

/** Text forms of the reconnect registry and the rendezvous requests. */
public final class Hex {
    private Hex() {}

    /** An Ed25519 identity or secret: 32 bytes, not all zero. */
    public static boolean isValidKey(byte[] key) {
        // A null or wrong-length key returns false rather than throwing.
        if (key == null || key.length != 32) return false;
        for (byte b : key) if (b != 0) return true;
        return false;
    }

    /** Lowercase hex. */
    public static String encode(byte[] bytes) {
        return HexKt.toHex(bytes);
    }

    /** Lowercase hex of exactly [length] bytes, or IllegalArgumentException. */
    public static byte[] decodeExact(int length, String text) {
        // Checked here so that uppercase, non-hex or wrong-length text throws
        // IllegalArgumentException before decoding.
        if (text.length() != 2 * length || !text.matches("[0-9a-f]*")) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return HexKt.hexToBytes(text);
    }

    public static byte[] decode(String text) {
        // Odd lengths always fail: 5 characters give length 2, and 5 is not 4.
        return decodeExact(text.length() / 2, text);
    }

    /** A non-negative decimal written without sign or leading zeros. */
    public static long parseLong(String text) {
        // At most 18 digits, so the value stays below Long.MAX_VALUE and never overflows.
        if (!text.matches("0|[1-9][0-9]{0,17}")) throw new IllegalArgumentException("Failed requirement.");
        return Long.parseLong(text);
    }

    /** Ciphertext for the relay: standard Base64. */
    public static String encodeBytes(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
