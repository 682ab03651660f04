package app.renbero.text;

/** A string template's StringBuilder under the name the decompiled toString methods use. */
public final class TextBuilders {
    private TextBuilders() {}

    /** A StringBuilder holding the given parts in order, to which the caller appends the rest. */
    public static StringBuilder start(String... parts) {
        // Parts go in argument order; with no parts the builder starts empty.
        StringBuilder builder = new StringBuilder();
        for (String part : parts) builder.append(part);
        return builder;
    }
}
