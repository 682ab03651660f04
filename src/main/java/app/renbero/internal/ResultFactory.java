package app.renbero.internal;

/** Kotlin's ResultKt.createFailure under the name the decompiled code uses; only the member called. */
public final class ResultFactory {
    private ResultFactory() {}

    /** A failed Result value (kotlin.Result.Failure) holding the exception. */
    public static Object failure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
