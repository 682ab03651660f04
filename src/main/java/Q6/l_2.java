package Q6;

/** Kotlin's StringsKt members under the name the decompiled code uses; only the members it calls. */
public final class l_2 {
    private l_2() {}

    /** contains(char) */
    public static boolean w(CharSequence value, char c) {
        return kotlin.text.StringsKt.contains(value, c, false);
    }

    /** indexOf$default(string, startIndex, ignoreCase) */
    public static int F(CharSequence value, String other, int startIndex, boolean ignoreCase, int mask) {
        if ((mask & 2) != 0) startIndex = 0;
        if ((mask & 4) != 0) ignoreCase = false;
        return kotlin.text.StringsKt.indexOf(value, other, startIndex, ignoreCase);
    }

    /** split$default(delimiters, ignoreCase = false, limit) */
    public static java.util.List T(CharSequence value, char[] delimiters, int limit, int mask) {
        if ((mask & 4) != 0) limit = 0;
        return kotlin.text.StringsKt.split(value, delimiters, false, limit);
    }

    /** trim() */
    public static CharSequence b0(String value) {
        return kotlin.text.StringsKt.trim((CharSequence) value);
    }

    /** chunked(size) */
    public static java.util.ArrayList u(String value, int size) {
        return new java.util.ArrayList(kotlin.text.StringsKt.chunked(value, size));
    }

    /** substringBefore(delimiter) */
    public static String Y(String value, char delimiter) {
        return kotlin.text.StringsKt.substringBefore(value, delimiter, value);
    }

    /** substringAfterLast(delimiter, missingDelimiterValue) */
    public static String X(String value, char delimiter, String missingDelimiterValue) {
        return kotlin.text.StringsKt.substringAfterLast(value, delimiter, missingDelimiterValue);
    }

    /** isBlank() */
    public static boolean H(CharSequence value) {
        return kotlin.text.StringsKt.isBlank(value);
    }

    /** take(n): the first n characters */
    public static String Z(int n, String value) {
        return kotlin.text.StringsKt.take(value, n);
    }

    /** lineSequence() */
    public static kotlin.sequences.Sequence L(CharSequence value) {
        return kotlin.text.StringsKt.lineSequence(value);
    }
}
