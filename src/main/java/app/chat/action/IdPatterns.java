/*
 * Whole-string matches for lowercase hex ids of 16 and 32 characters.
 */
package app.chat.action;

import kotlin.text.Regex;

public abstract class IdPatterns {
    public static final Regex shortIdPattern = new Regex("[0-9a-f]{16}");
    public static final Regex longIdPattern  = new Regex("[0-9a-f]{32}");
}
