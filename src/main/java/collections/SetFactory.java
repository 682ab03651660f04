package collections;

import java.util.Set;

/** Kotlin's setOf under the name the decompiled code uses. */
public final class SetFactory {
    private SetFactory() {}

    public static Set of(Object... items) {
        return kotlin.collections.SetsKt.setOf(items);
    }

    /** setOf(vararg) */
    public static Set setOf(Object[] items) {
        return kotlin.collections.SetsKt.setOf(items);
    }

    public static Set singleton(Object item) {
        return kotlin.collections.SetsKt.setOf(item);
    }
}
