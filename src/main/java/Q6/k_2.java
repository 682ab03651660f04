package Q6;

import kotlin.text.Regex;

/** Kotlin's Regex under the name the decompiled code uses; only the members it calls. */
public final class k_2 {
    private final Regex regex;

    public k_2(String pattern) {
        this.regex = new Regex(pattern);
    }

    /** matches(input): true when the whole input matches */
    public boolean b(CharSequence input) {
        return regex.matches(input);
    }
}
