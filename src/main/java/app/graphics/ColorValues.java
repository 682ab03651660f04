package app.graphics;

/** Compose's Color (a value class over a packed long) under the name the decompiled code uses; only the members called. */
public final class ColorValues {
    private ColorValues() {}

    /** Color's $stable bits, as the Compose compiler writes them for an @Immutable class: 0 */
    public static final int stable = 0;

    /** Color.equals-impl0: two packed colours are equal when their packed values are */
    public static boolean equal(long first, long second) {
        // Only the packed bits are compared, with no conversion between colour spaces.
        return first == second;
    }
}
