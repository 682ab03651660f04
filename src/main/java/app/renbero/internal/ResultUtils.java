package app.renbero.internal;

/** Kotlin's ResultKt.throwOnFailure under the name the decompiled code uses. */
public final class ResultUtils {
    private ResultUtils() {}

    public static void throwOnFailure(Object result) {
        // Throws the held exception for a failure value; any other value returns.
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** A failed Result value holding the exception. */
    public static Object createFailure(Throwable exception) {
        // Returns Result's failure box, to be stored as a Result value, not thrown.
        return kotlin.ResultKt.createFailure(exception);
    }

    /** throwOnFailure, as other files name it */
    public static void checkFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** createFailure, as other files name it; these files test the failure as s6.j_2 (instanceof, s6.k_2.a) */
    public static Object failure(Throwable exception) {
        // Unlike the other failure helpers here, this returns an s6.j_2, not a Result failure box.
        return new s6.j_2(exception);
    }

    /** createFailure, as other files name it */
    public static Object logFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }

    /** createFailure, as other files name it */
    public static Object throwIfFatalError(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }

    /** createFailure, as other files name it */
    public static Object toFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
