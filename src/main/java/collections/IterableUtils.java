package collections;

import java.util.ArrayList;
import java.util.Collection;

/** Kotlin's Collection.plus(Iterable) under the name the decompiled code uses; the receiver comes last. */
public final class IterableUtils {
    private IterableUtils() {}

    public static ArrayList plus(Iterable elements, Collection receiver) {
        ArrayList out = new ArrayList(receiver);
        for (Object element : elements) out.add(element);
        return out;
    }
}
