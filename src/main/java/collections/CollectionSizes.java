package collections;

import java.util.Collection;

/** Kotlin's collectionSizeOrDefault under the name the decompiled code uses. */
public final class CollectionSizes {
    private CollectionSizes() {}

    public static int sizeOrDefault(Iterable items, int defaultSize) {
        return items instanceof Collection ? ((Collection) items).size() : defaultSize;
    }
}
