package P5;

/** Kotlin's ResultKt.createFailure under the name the decompiled code uses. */
public final class E7_2 {
    private E7_2() {}

    public static Object a(Throwable exception) {
        return new s6.j_2(exception);
    }
}
