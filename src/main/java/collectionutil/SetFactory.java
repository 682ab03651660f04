package collectionutil;

import java.util.Set;

/** Kotlin's setOf under the name the decompiled code uses. */
public final class SetFactory {
    private SetFactory() {}

    /** setOf(vararg elements) */
    public static Set of(Object[] elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }
}
