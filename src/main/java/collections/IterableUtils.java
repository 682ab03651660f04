package collections;

import java.util.ArrayList;
import java.util.Collection;

/** Kotlin's Collection.plus(Iterable) under the name the decompiled code uses; the receiver comes last. */
public final class IterableUtils {
    private IterableUtils() {}

    /**
     * The receiver is copied first, so its elements lead. For example, elements [3] and receiver
     * [1, 2] give [1, 2, 3].
     */
    public static ArrayList plus(Iterable elements, Collection receiver) {
        ArrayList out = new ArrayList(receiver);
        for (Object element : elements) out.add(element);
        return out;
    }

    /** joinToString with its defaults: bit 0 of mask keeps the default separator, 1 the prefix, 2 the postfix, 5 the transform. */
    public static String joinToString(Iterable receiver, CharSequence separator, CharSequence prefix, CharSequence postfix,
            kotlin.jvm.functions.Function1 transform, int mask) {
        // With mask 7, [1, 2] gives "1, 2" with no prefix or postfix. The limit of -1 keeps every
        // element.
        return kotlin.collections.CollectionsKt.joinToString(receiver,
                (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix,
                -1, "...", (mask & 32) != 0 ? null : transform);
    }
}
