package app.galrabex;

/** Kotlin's char helpers under the name the decompiled code uses; only the members it calls. */
public final class CharUtil {
    private CharUtil() {}

    /** Throws unless the radix lies in 2..36; returns it. */
    public static int checkRadix(int radix) {
        return kotlin.text.CharsKt.checkRadix(radix);
    }
}
