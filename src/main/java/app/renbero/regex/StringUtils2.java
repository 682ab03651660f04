package app.renbero.regex;

import java.nio.charset.StandardCharsets;

/** Kotlin's StringsKt members under the name the decompiled code uses. */
public final class StringUtils2 {
    private StringUtils2() {}

    public static byte[] encodeToByteArray(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public static boolean startsWith(String value, String prefix, boolean ignoreCase) {
        return kotlin.text.StringsKt.startsWith(value, prefix, ignoreCase);
    }

    public static byte[] toByteArray(String value) {
        return encodeToByteArray(value);
    }

    public static byte[] toBytes(String value) {
        return encodeToByteArray(value);
    }

    public static String fromBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** decodeToString(start, end): malformed input becomes replacement characters. */
    public static String fromBytes(int start, int end, byte[] bytes) {
        return kotlin.text.StringsKt.decodeToString(bytes, start, end, false);
    }

    public static byte[] encodeToBytes(String value) {
        return encodeToByteArray(value);
    }

    /** encodeToByteArray() */
    public static byte[] encodeUtf8(String value) {
        return encodeToByteArray(value);
    }

    /** decodeToString(start, end): malformed input becomes replacement characters. */
    public static String decodeUtf8(int start, int end, byte[] bytes) {
        return fromBytes(start, end, bytes);
    }

    /** toLongOrNull() */
    public static Long toLongOrNull(String value) {
        return kotlin.text.StringsKt.toLongOrNull(value);
    }

    /** decodeToString() */
    public static String decodeToString(byte[] bytes) {
        return kotlin.text.StringsKt.decodeToString(bytes);
    }
}
