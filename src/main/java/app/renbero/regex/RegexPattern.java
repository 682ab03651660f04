package app.renbero.regex;

import kotlin.text.Regex;

/** Kotlin's Regex under the name the decompiled code uses; only the members it calls. */
public final class RegexPattern {
    private final Regex regex;

    public RegexPattern(String pattern) {
        this.regex = new Regex(pattern);
    }

    /** True when the whole input matches. */
    public boolean matches(CharSequence input) {
        return regex.matches(input);
    }
}
