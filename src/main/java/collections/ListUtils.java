package collections;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/** Kotlin's CollectionsKt under the name the decompiled code uses (each file gave it other names); only the forms called. */
public final class ListUtils {
    private ListUtils() {}

    /** plus(element) */
    public static List append(Collection list, Object element) {
        return CollectionsKt.plus(list, element);
    }

    /** plus(elements) */
    public static List plus(Collection first, Iterable second) {
        return CollectionsKt.plus(first, second);
    }

    /** drop(n), receiver last */
    public static List drop(int count, Iterable items) {
        // A negative count throws. A count past the size gives an empty list.
        return CollectionsKt.drop(items, count);
    }

    /** take(n) */
    public static List take(Iterable items, int count) {
        return CollectionsKt.take(items, count);
    }

    /** first() */
    public static Object first(Iterable items) {
        // Throws NoSuchElementException on an empty iterable.
        return CollectionsKt.first(items);
    }

    /** firstOrNull() */
    public static Object firstOrNull(Iterable items) {
        // Returns null both for an empty iterable and for a null first element.
        return CollectionsKt.firstOrNull(items);
    }

    /** lastOrNull() */
    public static Object lastOrNull(List items) {
        return CollectionsKt.lastOrNull(items);
    }

    /** single() */
    public static Object single(List items) {
        // Throws when the list is empty or holds more than one element.
        return CollectionsKt.single(items);
    }

    /** getOrNull(index), receiver last */
    public static Object getOrNull(int index, List items) {
        // Returns null for any index outside the list, negative ones included.
        return CollectionsKt.getOrNull(items, index);
    }

    /** joinToString(separator, prefix, postfix, transform); a bit of defaults set (1, 2, 4, 32) takes Kotlin's default */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix,
            Function1 transform, int defaults) {
        // With defaults 7, [1, 2, 3] joins as "1, 2, 3". A set bit replaces whatever argument was
        // passed.
        return CollectionsKt.joinToString(items, (defaults & 1) != 0 ? ", " : separator, (defaults & 2) != 0 ? "" : prefix,
                (defaults & 4) != 0 ? "" : postfix, -1, "...", (defaults & 32) != 0 ? null : transform);
    }

    /** toMutableList() */
    public static List mutableCopy(Collection items) {
        // A new list, so edits to it never reach items.
        return CollectionsKt.toMutableList(items);
    }

    /** asSequence() */
    public static Sequence sequence(Iterable items) {
        // Lazy: the sequence reads items only when iterated.
        return CollectionsKt.asSequence(items);
    }

    /** sorted() */
    public static List sorted(Iterable items) {
        // Elements must be mutually Comparable. The sort is stable.
        return CollectionsKt.sorted(items);
    }

    /** sortedWith(comparator), as sortedBy's selector compares */
    public static List sortedBy(Iterable items, Comparator comparator) {
        // Stable, so elements that compare equal keep their input order.
        return CollectionsKt.sortedWith(items, comparator);
    }

    /** sortedWith(comparator) */
    public static List sortedWith(Iterable items, Comparator comparator) {
        return CollectionsKt.sortedWith(items, comparator);
    }

    /** toByteArray() */
    public static byte[] toByteArray(Collection bytes) {
        return CollectionsKt.toByteArray(bytes);
    }

    /** toList() */
    public static List toList(Iterable items) {
        // A copy: later changes to items do not show in it.
        return CollectionsKt.toList(items);
    }

    /** toSet() */
    public static Set toSet(Iterable items) {
        // Drops duplicates and keeps first-seen order.
        return CollectionsKt.toSet(items);
    }

    /** zip(other) */
    public static List zip(Iterable first, Iterable second) {
        // Stops at the shorter input. For example, [1, 2, 3] zipped with [a, b] gives [(1, a), (2,
        // b)].
        return CollectionsKt.zip(first, second);
    }

    /** zipWithNext() */
    public static List zipWithNext(Iterable items) {
        // [1, 2, 3] gives [(1, 2), (2, 3)]. Fewer than two elements give an empty list.
        return CollectionsKt.zipWithNext(items);
    }
}
