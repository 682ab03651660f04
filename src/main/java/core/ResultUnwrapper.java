package core;

import kotlin.Result;

/** Kotlin's Result members under the name the decompiled code uses; only the members it calls. */
public final class ResultUnwrapper {
    private ResultUnwrapper() {}

    /** exceptionOrNull: the failure's exception, or null for a success value */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
