package app.renbero.regex;

/** Kotlin's StringsKt members under the name the decompiled code uses. */
public final class StringUtils {
    private StringUtils() {}

    public static boolean contains(CharSequence value, char c) {
        return kotlin.text.StringsKt.contains(value, c, false);
    }
}
