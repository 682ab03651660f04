package s6;

/** Kotlin's Result under the name the decompiled code uses; only the members it calls. */
public final class k_2 {
    private k_2() {}

    /** exceptionOrNull: the failure's exception, or null for a success value. */
    public static Throwable a(Object result) {
        // Any object that is not a j_2, null included, counts as success.
        return result instanceof j_2 ? ((j_2) result).exception : null;
    }
}
