package runtime;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's Intrinsics checks under the name the decompiled code uses; only the members it calls. */
public final class Preconditions {
    private Preconditions() {}

    public static void checkNotNullParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
