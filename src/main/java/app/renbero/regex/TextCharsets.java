package app.renbero.regex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Kotlin's Charsets.UTF_8 under the name the decompiled code uses. */
public final class TextCharsets {
    private TextCharsets() {}

    public static final Charset charset = StandardCharsets.UTF_8;

    /** Charsets.UTF_8, under another name */
    public static final Charset DEFAULT = charset;
}
