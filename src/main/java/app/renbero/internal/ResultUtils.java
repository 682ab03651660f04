package app.renbero.internal;

/** Kotlin's ResultKt.throwOnFailure under the name the decompiled code uses. */
public final class ResultUtils {
    private ResultUtils() {}

    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** A failed Result value holding the exception. */
    public static Object createFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }

    /** A failed Result value as the decompiled code tests it (instanceof s6.j_2, s6.k_2.a). */
    public static Object failure(Throwable exception) {
        return new s6.j_2(exception);
    }
}
