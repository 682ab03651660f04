package t6;

import java.util.Map;

/** Kotlin's EmptyMap under the name the decompiled code uses. */
public final class u_2 {
    private u_2() {}

    public static final Map c = kotlin.collections.MapsKt.emptyMap();
}
