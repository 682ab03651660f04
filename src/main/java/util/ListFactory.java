package util;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's listOf(vararg) under the name the decompiled code uses; only the form called. */
public final class ListFactory {
    private ListFactory() {}

    /** listOf(elements): a read-only list of the array's elements */
    public static <T> List<T> listOf(T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
