package O5;

/** Kotlin's CharsKt under the name the decompiled code uses; only the members it calls. */
public final class g6 {
    private g6() {}

    /** isWhitespace() */
    public static boolean d(char c) {
        return kotlin.text.CharsKt.isWhitespace(c);
    }
}
