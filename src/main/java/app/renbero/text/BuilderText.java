package app.renbero.text;

/** String-building helper the decompiled toString methods call. */
public final class BuilderText {
    private BuilderText() {}

    /**
     * Returns the whole builder's text, not only value and tail.
     */
    public static String appendLong(long value, String tail, StringBuilder builder) {
        return builder.append(value).append(tail).toString();
    }
}
