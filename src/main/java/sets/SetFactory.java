package sets;

import java.util.Set;

/** Kotlin's SetsKt under the name the decompiled code uses; only the members it calls. */
public final class SetFactory {
    private SetFactory() {}

    /** setOf(vararg elements) */
    public static <T> Set<T> setOf(T[] elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }
}
