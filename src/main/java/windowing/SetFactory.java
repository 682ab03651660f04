package windowing;

import java.util.Set;

/** Kotlin's setOf(vararg) under the name the decompiled code uses. */
public final class SetFactory {
    private SetFactory() {}

    public static Set setOf(Object[] items) {
        return kotlin.collections.SetsKt.setOf(items);
    }
}
