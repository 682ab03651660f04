package app.renbero.regex;

/** Kotlin's StringsKt members under the name the decompiled code uses. */
public final class StringUtils {
    private StringUtils() {}

    public static boolean contains(CharSequence value, char c) {
        return kotlin.text.StringsKt.contains(value, c, false);
    }

    public static String substringAfter(String value, String delimiter) {
        return kotlin.text.StringsKt.substringAfter(value, delimiter, value);
    }

    public static String substringAfter(String value, char delimiter, String missing) {
        return kotlin.text.StringsKt.substringAfter(value, delimiter, missing);
    }

    public static String substringBefore(String value, char delimiter) {
        return kotlin.text.StringsKt.substringBefore(value, delimiter, value);
    }

    public static CharSequence trim(String value) {
        return kotlin.text.StringsKt.trim((CharSequence) value);
    }
}
