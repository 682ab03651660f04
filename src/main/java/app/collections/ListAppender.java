package app.collections;

import java.util.Collection;

/** kotlin.collections.CollectionsKt.addAll(collection, array) under the name the decompiled code uses. */
public final class ListAppender {
    private ListAppender() {}

    public static <T> boolean addAll(Collection<? super T> target, T[] elements) {
        // Returns true if target changed. A null array throws NullPointerException.
        return java.util.Collections.addAll(target, elements);
    }
}
