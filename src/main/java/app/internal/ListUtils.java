package app.internal;

import java.util.List;

/** kotlin.collections.CollectionsKt.listOf under the name the decompiled code uses. */
public final class ListUtils {
    private ListUtils() {}

    /** A read-only list of the one element. */
    public static <T> List<T> listOf(T element) {
        // The list has a fixed size: add or remove throws UnsupportedOperationException. A null
        // element is allowed.
        return java.util.Collections.singletonList(element);
    }
}
