package P5;

import java.util.Arrays;
import java.util.List;

/** Kotlin's CollectionsKt (listOf, throwIndexOverflow) under the name the decompiled code uses. */
public final class V7_2 {
    private V7_2() {}

    public static List h(Object[] items) {
        return Arrays.asList(items);
    }

    /** listOf(element) */
    public static List g(Object item) {
        return java.util.Collections.singletonList(item);
    }

    /** throwIndexOverflow */
    public static void m() {
        kotlin.collections.CollectionsKt.throwIndexOverflow();
    }

    /** createListBuilder() */
    public static u6.b_2 d() {
        return new u6.b_2();
    }

    /** build(): the finished, read-only list */
    public static List c(u6.b_2 builder) {
        return java.util.Collections.unmodifiableList(builder);
    }
}
