package app.renbero.regex;

/** Kotlin's StringsKt members under the name the decompiled code uses. */
public final class StringUtils {
    private StringUtils() {}

    public static boolean contains(CharSequence value, char c) {
        return kotlin.text.StringsKt.contains(value, c, false);
    }

    /** contains(Char) */
    public static boolean containsChar(CharSequence value, char c) {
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

    public static boolean isBlank(CharSequence value) {
        return kotlin.text.StringsKt.isBlank(value);
    }

    public static java.util.List<String> lines(CharSequence value) {
        return kotlin.text.StringsKt.lines(value);
    }

    public static int lastIndex(CharSequence value) {
        return value.length() - 1;
    }

    /** indexOf with Kotlin's default mask: bit 2 set means "from the start". */
    public static int indexOf(CharSequence value, char c, int startIndex, int defaults) {
        return kotlin.text.StringsKt.indexOf(value, c, (defaults & 2) != 0 ? 0 : startIndex, false);
    }

    /** lastIndexOf with Kotlin's default mask: bit 2 set means "from the end". */
    public static int lastIndexOf(CharSequence value, char c, int startIndex, int defaults) {
        return kotlin.text.StringsKt.lastIndexOf(value, c, (defaults & 2) != 0 ? lastIndex(value) : startIndex, false);
    }

    public static String take(int n, String value) {
        return kotlin.text.StringsKt.take(value, n);
    }

    /** split with Kotlin's default mask (limit 0 splits without a cap). */
    public static java.util.List<String> split(CharSequence value, char[] delimiters, int limit, int defaults) {
        return kotlin.text.StringsKt.split(value, delimiters, false, (defaults & 4) != 0 ? 0 : limit);
    }

    public static void requireNonNegativeLimit(int limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("Limit must be non-negative, but was " + limit);
        }
    }

    /** requireNonNegativeLimit: a split limit below zero is refused */
    public static void checkLimit(int limit) {
        kotlin.text.StringsKt.requireNonNegativeLimit(limit);
    }

    /** lineSequence() */
    public static kotlin.sequences.Sequence lineSequence(String value) {
        return kotlin.text.StringsKt.lineSequence(value);
    }
}
