package core;

import kotlin.Result;

/** Kotlin's Result members under the name the decompiled code uses; only the members it calls. */
public final class ResultUnwrapper {
    private ResultUnwrapper() {}

    /**
     * exceptionOrNull: the failure's exception, or null for a success value; a failure is Kotlin's
     * Result.Failure or s6.j_2, as ResultUtils.failure makes it.
     */
    public static Throwable exceptionOrNull(Object result) {
        if (result instanceof s6.j_2) {
            return ((s6.j_2) result).exception;
        }
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
