package text;

/** Starts a StringBuilder from several parts (the decompiled toString methods' helper). */
public final class StringBuilders {
    private StringBuilders() {}

    public static StringBuilder builderOf(String... parts) {
        StringBuilder builder = new StringBuilder();
        // Parts are appended in the order given; with no parts the builder starts empty.
        for (String part : parts) builder.append(part);
        return builder;
    }
}
