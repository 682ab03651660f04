package Q6;

/** Kotlin's StringsKt members under the name the decompiled code uses; only the members it calls. */
public final class l_2 {
    private l_2() {}

    /** contains(char) */
    public static boolean w(CharSequence value, char c) {
        return kotlin.text.StringsKt.contains(value, c, false);
    }
}
