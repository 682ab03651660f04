package app.chat.action;

import app.renbero.regex.MergeConfig;

/**
 * Lowercase hex id formats: 16 chars for 8 bytes, 32 for 16 bytes.
 */
public abstract class IdPatterns {
    public static final MergeConfig shortIdPattern = new MergeConfig("[0-9a-f]{16}");
    public static final MergeConfig longIdPattern  = new MergeConfig("[0-9a-f]{32}");
}
