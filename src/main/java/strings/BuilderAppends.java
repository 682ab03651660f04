package strings;

/** Kotlin's string-template appends under the name the decompiled code uses; only the members it calls. */
public final class BuilderAppends {
    private BuilderAppends() {}

    /** appends the last value and the closing text */
    public static String appendAndBuild(long value, String tail, StringBuilder builder) {
        // Appends to the caller's builder, which keeps the added text afterwards.
        return builder.append(value).append(tail).toString();
    }

    /** first + separator + second */
    public static String join(String first, String separator, String second) {
        // A null part appears as the text "null".
        return first + separator + second;
    }

    /** first + second */
    public static String concat(String first, String second) {
        return first + second;
    }
}
