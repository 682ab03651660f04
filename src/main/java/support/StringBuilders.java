package support;

/** Kotlin's string-template builder step under the name the decompiled code uses. */
public final class StringBuilders {
    private StringBuilders() {}

    /** concat(builder, a, b): appends a and b to the builder and returns its text. */
    public static String concat(StringBuilder builder, String first, String second) {
        // Changes the passed builder; calling twice on one builder repeats the earlier text in the
        // result.
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
