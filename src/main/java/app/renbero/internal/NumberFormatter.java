package app.renbero.internal;

/** Kotlin's Long.toString(radix) under the name the decompiled code uses. */
public final class NumberFormatter {
    private NumberFormatter() {}

    public static String format(int radix, long value) {
        // The radix comes first. format(16, 255) gives "ff", and -255 gives "-ff"; a radix outside
        // 2..36 falls back to 10.
        return Long.toString(value, radix);
    }
}
