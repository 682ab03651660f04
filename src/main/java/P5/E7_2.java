package P5;

/** Kotlin's ResultKt.createFailure under the name the decompiled code uses. */
public final class E7_2 {
    private E7_2() {}

    public static Object a(Throwable exception) {
        return new s6.j_2(exception);
    }

    /** throwOnFailure: rethrows the exception of a failed result (Kotlin's Result.Failure or its name here, s6.j_2) */
    public static void b(Object result) {
        kotlin.ResultKt.throwOnFailure(result instanceof s6.j_2 ? kotlin.ResultKt.createFailure(((s6.j_2) result).exception) : result);
    }
}
