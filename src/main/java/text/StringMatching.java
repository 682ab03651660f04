package text;

import kotlin.text.StringsKt;

/** Kotlin's string matching under the name the decompiled code uses; only the members it calls. */
public final class StringMatching {
    private StringMatching() {}

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
