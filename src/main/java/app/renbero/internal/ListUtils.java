package app.renbero.internal;

import java.util.Collections;
import kotlin.collections.builders.ListBuilder;

import java.util.List;

/** Kotlin's listOf(element) under the name the decompiled code uses. */
public final class ListUtils {
    private ListUtils() {}

    public static List listOf(Object item) {
        return java.util.Collections.singletonList(item);
    }

    /** Finishes a list builder: the result is the same list, now read-only. */
    public static ListBuilder build(ListBuilder builder) {
        return (ListBuilder) builder.build();
    }

    /** A read-only view of the list. */
    public static List toUnmodifiableList(List list) {
        return Collections.unmodifiableList(list);
    }
}
