package app.renbero.internal;

import java.util.Collections;
import java.util.List;

import kotlin.collections.builders.ListBuilder;

/** List helpers of the Kotlin standard library under the name the decompiled code uses. */
public final class ListUtils {
    private ListUtils() {}

    /** Finishes a list builder: the result is the same list, now read-only. */
    public static ListBuilder build(ListBuilder builder) {
        return (ListBuilder) builder.build();
    }

    /** A read-only view of the list. */
    public static List toUnmodifiableList(List list) {
        return Collections.unmodifiableList(list);
    }
}
