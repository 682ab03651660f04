package G9;

/** Kotlin's StringsKt.decodeToString under the name the decompiled code uses. */
public final class o_2 {
    private o_2() {}

    /** decodeToString() */
    public static String a(byte[] bytes) {
        return kotlin.text.StringsKt.decodeToString(bytes);
    }
}
