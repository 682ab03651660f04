package collections;

import java.util.Map;

/** Kotlin's EmptyMap under the name the decompiled code uses; only the members it calls. */
public final class EmptyMaps {
    private EmptyMaps() {}

    /** EmptyMap.INSTANCE */
    public static final Map INSTANCE = kotlin.collections.MapsKt.emptyMap();
    /** EmptyMap.INSTANCE */
    public static final Map EMPTY = INSTANCE;
}
