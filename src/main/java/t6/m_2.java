package t6;

import java.util.ArrayList;
import java.util.List;

/** Kotlin's CollectionsKt under the name the decompiled code uses; only the members it calls. */
public final class m_2 {
    private m_2() {}

    /** toList() */
    public static List Z(Iterable items) {
        // The result is a new list, so later changes to items do not show in it; an empty iterable
        // gives an empty list.
        List out = new ArrayList();
        for (Object item : items) out.add(item);
        return out;
    }

    /** last() */
    public static Object A(List items) {
        // Kotlin's last() throws NoSuchElementException on an empty list, so callers must not pass
        // one.
        return kotlin.collections.CollectionsKt.last(items);
    }

    /** drop(n) */
    public static List x(int n, Iterable items) {
        // Kotlin's drop() throws IllegalArgumentException for a negative n; an n past the size
        // gives an empty list.
        return kotlin.collections.CollectionsKt.drop(items, n);
    }

    /** joinToString$default(separator, prefix, postfix, ...) with only the separator given */
    public static String H(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Object unused, int mask) {
        // Only separator is used; prefix, postfix, unused and mask are ignored. For [1, 2, 3] and
        // ", " the result is "1, 2, 3", and for no items it is "".
        StringBuilder out = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            // The separator goes between items only, so none leads or trails.
            if (!first) out.append(separator);
            out.append(item);
            first = false;
        }
        return out.toString();
    }

    /** plus(element) on an Iterable */
    public static List P(Iterable items, Object element) {
        return kotlin.collections.CollectionsKt.plus(items, element);
    }

    /** plus(elements): the items, then every one of elements */
    public static java.util.ArrayList O(java.util.Collection items, Iterable elements) {
        // The copy is taken first, so items is left unchanged and the result keeps items' order
        // followed by elements' order.
        java.util.ArrayList out = new java.util.ArrayList(items);
        kotlin.collections.CollectionsKt.addAll(out, elements);
        return out;
    }

    /** plus(element) */
    public static java.util.ArrayList O(java.util.Collection items, Object element) {
        // The copy leaves items unchanged; element always ends up last.
        java.util.ArrayList out = new java.util.ArrayList(items);
        out.add(element);
        return out;
    }

    /** toSet() */
    public static java.util.Set d0(Iterable items) {
        return kotlin.collections.CollectionsKt.toSet(items);
    }

    /** toMutableList() */
    public static java.util.ArrayList a0(java.util.Collection items) {
        return new java.util.ArrayList(items);
    }

    /** firstOrNull() */
    public static Object C(List items) {
        // This gives null for an empty list instead of throwing.
        return kotlin.collections.CollectionsKt.firstOrNull(items);
    }

    /** getOrNull(index) */
    public static Object D(int index, List items) {
        // This gives null for any index outside the list, negative ones included.
        return kotlin.collections.CollectionsKt.getOrNull(items, index);
    }

    /** sorted() */
    public static List S(Iterable items) {
        return kotlin.collections.CollectionsKt.sorted(items);
    }

    /** toMutableSet() */
    public static java.util.Set c0(Iterable items) {
        return kotlin.collections.CollectionsKt.toMutableSet(items);
    }

    /** toSortedSet() */
    public static java.util.SortedSet e0(Iterable items) {
        return kotlin.collections.CollectionsKt.toSortedSet(items);
    }

    /** sortedWith(comparator) */
    public static List T(Iterable items, java.util.Comparator comparator) {
        return kotlin.collections.CollectionsKt.sortedWith(items, comparator);
    }
}
