package app.renbero.util;

/** Kotlin's CollectionsKt.first under the name the decompiled code uses. */
public final class ListUtils {
    private ListUtils() {}

    public static Object first(Iterable items) {
        return kotlin.collections.CollectionsKt.first(items);
    }
}
