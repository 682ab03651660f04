package strings;

/** String concatenation helper the decompiled code calls. */
public final class StringBuilders {
    private StringBuilders() {}

    public static String concat(String first, String second) {
        // A null argument becomes the text "null" in the result.
        return first + second;
    }
}
