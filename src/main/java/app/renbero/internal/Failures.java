package app.renbero.internal;

/** Kotlin's ResultKt.createFailure under the name the decompiled code uses; only the member called. */
public final class Failures {
    private Failures() {}

    /** A failed Result value (kotlin.Result.Failure) holding the exception. */
    public static Object create(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
