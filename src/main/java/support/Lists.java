package support;

import java.util.List;

/** Kotlin's listOf under the name the decompiled code uses; only the members it calls. */
public final class Lists {
    private Lists() {}

    /** listOf(element): a read-only list of the one element */
    public static <T> List<T> listOf(T element) {
        return kotlin.collections.CollectionsKt.listOf(element);
    }
}
