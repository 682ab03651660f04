package app.chat.support;

import java.util.Set;

/** Kotlin's setOf under the name the chat action code uses. */
public final class SetFactory {
    private SetFactory() {}

    public static Set setOf(Object[] items) {
        return kotlin.collections.SetsKt.setOf(items);
    }
}
