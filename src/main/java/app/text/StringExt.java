package app.text;

import kotlin.text.StringsKt;

/** Kotlin's String extensions (kotlin.text) under the name the decompiled code uses; only those called. */
public final class StringExt {
    private StringExt() {}

    /** CharSequence.trim() */
    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    /** String.take(n) */
    public static String take(int n, String text) {
        // take and drop throw on a negative n. When n exceeds the length, take gives the whole
        // string and drop gives "".
        return StringsKt.take(text, n);
    }

    /** String.drop(n) */
    public static String drop(int n, String text) {
        return StringsKt.drop(text, n);
    }

    /** String.dropLast(n) */
    public static String dropLast(int n, String text) {
        return StringsKt.dropLast(text, n);
    }

    /**
     * indexOf(needle) as compiled with its defaults; the mask (6 where called) says which of
     * startIndex (bit 2) and ignoreCase (bit 4) were left at their defaults, 0 and false.
     */
    public static int indexOfFrom(int defaultsMask, String text, String needle) {
        // defaultsMask is not read. The search always starts at 0, is case-sensitive, and gives -1
        // when needle is absent.
        return StringsKt.indexOf(text, needle, 0, false);
    }
}
