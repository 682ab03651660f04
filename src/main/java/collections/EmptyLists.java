package collections;

import java.util.List;

/** Kotlin's EmptyList under the name the decompiled code uses; only the members it calls. */
public final class EmptyLists {
    private EmptyLists() {}

    /** EmptyList.INSTANCE */
    public static final List INSTANCE = kotlin.collections.CollectionsKt.emptyList();
    /** EmptyList.INSTANCE */
    public static final List EMPTY = INSTANCE;
}
