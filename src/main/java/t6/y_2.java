package t6;

/** Kotlin's MapsKt under the name the decompiled code uses; only the members it calls. */
public final class y_2 {
    private y_2() {}

    /** mapCapacity: the initial capacity of a hash map meant to hold this many entries */
    public static int e(int expectedSize) {
        return kotlin.collections.MapsKt.mapCapacity(expectedSize);
    }
}
