package O5;

/** Kotlin's RangesKt.coerceIn under the name the decompiled code uses. */
public final class w5_2 {
    private w5_2() {}

    /** coerceIn(Int) */
    public static int d(int value, int minimum, int maximum) {
        return kotlin.ranges.RangesKt.coerceIn(value, minimum, maximum);
    }

    /** coerceIn(Long) */
    public static long e(long value, long minimum, long maximum) {
        return kotlin.ranges.RangesKt.coerceIn(value, minimum, maximum);
    }
}
