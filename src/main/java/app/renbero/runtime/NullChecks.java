package app.renbero.runtime;

/** Kotlin's Intrinsics null checks under the name the decompiled code uses. */
public final class NullChecks {
    private NullChecks() {}

    public static void checkNotNullExpressionValue(Object value, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
