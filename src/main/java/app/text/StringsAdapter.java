package app.text;

import kotlin.text.StringsKt;

/** Kotlin's startsWith/endsWith (kotlin.text) under the name the decompiled code uses; only those called. */
public final class StringsAdapter {
    private StringsAdapter() {}

    /** String.startsWith(prefix, ignoreCase) */
    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    /** String.endsWith(suffix, ignoreCase) */
    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return StringsKt.endsWith(text, suffix, ignoreCase);
    }
}
