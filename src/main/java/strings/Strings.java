package strings;

/** Kotlin's string concatenation (Intrinsics.stringPlus) under the name the decompiled code uses; only the members it calls. */
public final class Strings {
    private Strings() {}

    /** stringPlus */
    public static String concat(String first, Object second) {
        return kotlin.jvm.internal.Intrinsics.stringPlus(first, second);
    }
}
