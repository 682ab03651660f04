package app.renbero.internal;

import java.util.Locale;

/** Language tags in one spelling, so a tag the user typed matches the recognizer's list. */
public final class LanguageTags {
    private LanguageTags() {}

    /** "en_US", " EN-us " and "en-US" all give "en-us"; a blank tag gives "". */
    public static String normalize(String tag) {
        // Trimming happens first. Locale.ROOT keeps lowercasing the same under any default locale,
        // such as Turkish. A null tag throws.
        return tag.trim().replace('_', '-').toLowerCase(Locale.ROOT);
    }
}
