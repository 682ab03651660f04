package app.renbero.internal;

/** Kotlin's Result helpers (kotlin.ResultKt) under the name the decompiled coroutine bodies use. */
public final class ResultUtils {
    private ResultUtils() {}

    /** Throws the exception a failed step result carries; does nothing for a value. */
    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** A failed Result value holding the exception. */
    public static Object createFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
