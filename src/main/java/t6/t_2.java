package t6;

import java.util.List;

/** Kotlin's EmptyList under the name the decompiled code uses. */
public final class t_2 {
    private t_2() {}

    public static final List c = kotlin.collections.CollectionsKt.emptyList();
}
