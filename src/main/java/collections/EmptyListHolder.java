package collections;

import java.util.List;

/** Kotlin's EmptyList under the name the decompiled code uses. */
public final class EmptyListHolder {
    private EmptyListHolder() {}

    public static final List INSTANCE = kotlin.collections.CollectionsKt.emptyList();
}
