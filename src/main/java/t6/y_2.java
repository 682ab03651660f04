package t6;

/** Kotlin's MapsKt under the name the decompiled code uses; only the members it calls. */
public final class y_2 {
    private y_2() {}

    /** mapCapacity: the initial capacity of a hash map meant to hold this many entries */
    public static int e(int expectedSize) {
        // The capacity is sized so that this many entries fit without a rehash at the default load
        // factor.
        return kotlin.collections.MapsKt.mapCapacity(expectedSize);
    }

    /** toSortedMap() */
    public static java.util.TreeMap n(java.util.Map map) {
        // TreeMap orders keys by their natural order, so every key must be Comparable with the
        // others.
        return new java.util.TreeMap(map);
    }

    /** toMutableMap() */
    public static java.util.LinkedHashMap l(java.util.Map map) {
        // A LinkedHashMap copy keeps the source map's iteration order.
        return new java.util.LinkedHashMap(map);
    }
}
