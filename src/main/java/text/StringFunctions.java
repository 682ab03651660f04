package text;

import kotlin.text.StringsKt;

/** Kotlin's string functions under the name the decompiled code uses; only the members it calls. */
public final class StringFunctions {
    private StringFunctions() {}

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }
}
