package app.renbero.internal;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

import java.util.List;

/**
 * Kotlin's list functions (kotlin.collections) under the names the decompiled code uses (each file
 * named some of them differently); only the forms called.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ListUtils {
    private ListUtils() {}

    public static List listOf(Object item) {
        // Calls with one non-array argument land here and return an immutable singleton; an
        // Object[] argument picks the varargs form instead.
        return java.util.Collections.singletonList(item);
    }

    /** Finishes a list builder: the result is the same list, now read-only. */
    public static ListBuilder build(ListBuilder builder) {
        return (ListBuilder) builder.build();
    }

    /** A read-only view of the list. */
    public static List toUnmodifiableList(List list) {
        // This is a view, so later changes to the list show through it.
        return Collections.unmodifiableList(list);
    }

    /** listOf(vararg elements) */
    public static List listOf(Object... elements) {
        return CollectionsKt.listOf(elements);
    }

    /** listOf(vararg elements), as other files name it */
    public static List listOfElements(Object[] elements) {
        return CollectionsKt.listOf(elements);
    }

    /** listOf(vararg elements), as other files name it */
    public static List fromArray(Object[] elements) {
        return CollectionsKt.listOf(elements);
    }

    /** listOf(element), as other files name it */
    public static List singletonList(Object element) {
        return CollectionsKt.listOf(element);
    }

    /** Array.asList() */
    public static List asList(Object[] elements) {
        return ArraysKt.asList(elements);
    }

    /** mutableListOf(vararg elements) */
    public static List mutableListOf(Object[] elements) {
        return CollectionsKt.mutableListOf(elements);
    }

    /** Iterable.asIterable(): inline in Kotlin, where it returns the receiver itself typed as Iterable */
    public static Iterable asIterable(Iterable iterable) {
        return iterable;
    }

    /** Iterable.contains(element) */
    public static boolean contains(Iterable iterable, Object element) {
        return CollectionsKt.contains(iterable, element);
    }

    /** Iterable.drop(n) */
    public static List drop(int n, Iterable iterable) {
        // The count comes first. A negative n throws IllegalArgumentException.
        return CollectionsKt.drop(iterable, n);
    }

    /** List.first() */
    public static Object first(List list) {
        // Throws NoSuchElementException on an empty list.
        return CollectionsKt.first(list);
    }

    /** List.last() */
    public static Object last(List list) {
        // Throws NoSuchElementException on an empty list.
        return CollectionsKt.last(list);
    }

    /** List.lastIndex */
    public static int getLastIndex(List list) {
        // An empty list gives -1.
        return CollectionsKt.getLastIndex(list);
    }

    /** Collection.indices */
    public static IntRange indices(Collection collection) {
        // An empty collection gives the empty range 0..-1.
        return CollectionsKt.getIndices(collection);
    }

    /** Iterable.sortedWith(comparator) */
    public static List sortedWith(Iterable iterable, Comparator comparator) {
        // Returns a new list. The sort is stable, so equal elements keep their order.
        return CollectionsKt.sortedWith(iterable, comparator);
    }

    /**
     * Iterable.joinToString as compiled with its defaults: the mask's bits 1, 2, 4, 8, 16 and 32
     * mark separator, prefix, postfix, limit, truncated and transform left at their defaults.
     */
    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1 transform, int defaultsMask) {
        // Bits 8 and 16 are not read; there is never a limit and truncated is always "...".
        // Example: mask 7 gives ", " with no prefix or postfix.
        return CollectionsKt.joinToString(iterable,
                (defaultsMask & 1) != 0 ? ", " : separator,
                (defaultsMask & 2) != 0 ? "" : prefix,
                (defaultsMask & 4) != 0 ? "" : postfix,
                -1, "...",
                (defaultsMask & 32) != 0 ? null : transform);
    }

    /** buildList's builder: createListBuilder() */
    public static List createListBuilder() {
        return CollectionsKt.createListBuilder();
    }

    /** buildList's builder: createListBuilder(), as other files name it */
    public static List newListBuilder() {
        return CollectionsKt.createListBuilder();
    }

    /** buildList's end: build(builder), the same list made read-only */
    public static List buildList(List builder) {
        return CollectionsKt.build(builder);
    }

    /** throwCountOverflow(): a count past Int.MAX_VALUE */
    public static void throwCountOverflow() {
        // Always throws; never returns normally.
        CollectionsKt.throwCountOverflow();
    }

    /** throwIndexOverflow(): an index past Int.MAX_VALUE */
    public static void throwIndexOverflow() {
        // Always throws; never returns normally.
        CollectionsKt.throwIndexOverflow();
    }
}
