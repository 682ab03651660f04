package collections;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** Kotlin's CollectionsKt under the name the decompiled code uses; only the forms called. */
public final class CollectionUtils {
    private CollectionUtils() {}

    /** collectionSizeOrDefault(default) */
    public static int collectionSizeOrDefault(Iterable items, int fallback) {
        // Gives the real size for a Collection and fallback for any other Iterable. sizeOrDefault
        // below does the same.
        return CollectionsKt.collectionSizeOrDefault(items, fallback);
    }

    /** collectionSizeOrDefault(default) */
    public static int sizeOrDefault(Iterable items, int fallback) {
        return CollectionsKt.collectionSizeOrDefault(items, fallback);
    }

    /** plus(elements) */
    public static List concat(Iterable first, Iterable second) {
        // concat and the two plus forms each return a new list and leave their inputs unchanged.
        return CollectionsKt.plus(first, second);
    }

    /** plus(elements) */
    public static List plus(Collection first, Iterable second) {
        return CollectionsKt.plus(first, second);
    }

    /** plus(element) */
    public static List plus(Collection first, Object element) {
        return CollectionsKt.plus(first, element);
    }

    /** contains(element) */
    public static boolean contains(Iterable items, Object element) {
        return CollectionsKt.contains(items, element);
    }

    /** joinToString(separator, prefix, postfix, transform); a bit of defaults set (1, 2, 4, 32) takes Kotlin's default */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix,
            Function1 transform, int defaults) {
        // Masking is done in ListUtils. With defaults 39, [1, 2] joins as "1, 2". The limit of -1
        // never truncates.
        return ListUtils.joinToString(items, separator, prefix, postfix, transform, defaults);
    }

    /** sortedWith(comparator) */
    public static List sortedWith(Iterable items, Comparator comparator) {
        return CollectionsKt.sortedWith(items, comparator);
    }

    /** take(n) */
    public static List take(Iterable items, int count) {
        // A negative count throws. A count past the size gives the whole list.
        return CollectionsKt.take(items, count);
    }

    /** toByteArray() */
    public static byte[] toByteArray(Collection bytes) {
        // Every element must be a non-null Byte.
        return CollectionsKt.toByteArray(bytes);
    }
}
