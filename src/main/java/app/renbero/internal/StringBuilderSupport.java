package app.renbero.internal;

/** The tail of a Kotlin data class toString, under the name the decompiled code uses. */
public final class StringBuilderSupport {
    private StringBuilderSupport() {}

    /** Appends the last field and the closing text, and returns the whole string. */
    public static String finishWithString(StringBuilder builder, String value, String tail) {
        builder.append(value);
        builder.append(tail);
        return builder.toString();
    }
}
