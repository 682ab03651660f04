package app.renbero.internal;

import java.util.List;

/** Kotlin's listOf(element) under the name the decompiled code uses. */
public final class ListUtils {
    private ListUtils() {}

    public static List listOf(Object item) {
        return java.util.Collections.singletonList(item);
    }
}
