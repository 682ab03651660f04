package checks;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's Intrinsics null checks under the name the decompiled code uses; only the members it calls. */
public final class NullChecks {
    private NullChecks() {}

    /** checkNotNullExpressionValue */
    public static void checkValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** checkNotNullParameter */
    public static void checkParam(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
