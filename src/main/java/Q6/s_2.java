package Q6;

import java.nio.charset.StandardCharsets;

/** Kotlin's StringsKt under the name the decompiled code uses; only the members it calls. */
public final class s_2 {
    private s_2() {}

    /** encodeToByteArray() */
    public static byte[] h(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /** startsWith(prefix, ignoreCase) */
    public static boolean q(String value, String prefix, boolean ignoreCase) {
        return kotlin.text.StringsKt.startsWith(value, prefix, ignoreCase);
    }

    /** endsWith(suffix, ignoreCase) */
    public static boolean i(String value, String suffix, boolean ignoreCase) {
        return kotlin.text.StringsKt.endsWith(value, suffix, ignoreCase);
    }

    /** toLongOrNull() */
    public static Long t(String value) {
        return kotlin.text.StringsKt.toLongOrNull(value);
    }

    /** toIntOrNull() */
    public static Integer s(String value) {
        return kotlin.text.StringsKt.toIntOrNull(value);
    }

    /** decodeToString(start, end, throwOnInvalidSequence = true) */
    public static String f(int start, int end, byte[] bytes) {
        return kotlin.text.StringsKt.decodeToString(bytes, start, end, true);
    }

    /** decodeToString() */
    public static String g(byte[] bytes) {
        return kotlin.text.StringsKt.decodeToString(bytes);
    }

    /** replace(oldValue, newValue), every occurrence, case kept */
    public static String o(String value, String oldValue, String newValue) {
        return kotlin.text.StringsKt.replace(value, oldValue, newValue, false);
    }

    /** replace(oldChar, newChar), every occurrence, case kept */
    public static String n(String value, char oldChar, char newChar) {
        return kotlin.text.StringsKt.replace(value, oldChar, newChar, false);
    }
}
