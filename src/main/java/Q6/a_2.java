package Q6;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Kotlin's Charsets under the name the decompiled code uses. */
public final class a_2 {
    private a_2() {}

    /** UTF_8 */
    public static final Charset a = StandardCharsets.UTF_8;
}
