package collections;

import java.util.Set;

/** Kotlin's SetsKt under the name the decompiled code uses; only the members it calls. */
public final class SetsKt {
    private SetsKt() {}

    /** setOf(vararg elements) */
    public static Set setOf(Object[] elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }
}
