package app.renbero.internal;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin's compareValues and compareBy (kotlin.comparisons) under the names the decompiled code
 * uses; only the forms called.
 */
public final class Longs {
    private Longs() {}

    /** compareValues(a, b): nulls first, else natural order */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int compareValues(Comparable first, Comparable second) {
        // Both values must compare with each other's type, or a ClassCastException follows.
        return ComparisonsKt.compareValues(first, second);
    }

    /** compareValues(a, b) */
    @SuppressWarnings("rawtypes")
    public static int compare(Comparable first, Comparable second) {
        return compareValues(first, second);
    }

    /** compareValues(a, b) */
    @SuppressWarnings("rawtypes")
    public static int compareStrings(Comparable first, Comparable second) {
        return compareValues(first, second);
    }

    /** compareBy(selectors...) */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Comparator compareBy(Function1... selectors) {
        // Ties on one selector go to the next. At least one selector is required.
        return ComparisonsKt.compareBy(selectors);
    }
}
