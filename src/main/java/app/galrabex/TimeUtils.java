package app.galrabex;

/** Kotlin's ranges functions under the name the decompiled code uses; only the members it calls. */
public final class TimeUtils {
    private TimeUtils() {}

    /** coerceIn(Int, Int, Int) */
    public static int coerceIn(int value, int minimum, int maximum) {
        return kotlin.ranges.RangesKt.coerceIn(value, minimum, maximum);
    }
}
