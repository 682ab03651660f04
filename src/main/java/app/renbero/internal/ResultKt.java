package app.renbero.internal;

/** kotlin.ResultKt's step-result check under the name some coroutine bodies use. */
public final class ResultKt {
    private ResultKt() {}

    public static void throwOnFailure(Object result) {
        // Throws the held exception for a failure value; any other value returns.
        kotlin.ResultKt.throwOnFailure(result);
    }
}
