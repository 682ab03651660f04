package O5;

/** Kotlin's AutoCloseable.closeFinally under the name the decompiled code uses. */
public final class l4_2 {
    private l4_2() {}

    public static void a(AutoCloseable closeable, Throwable cause) throws Exception {
        if (closeable == null) return;
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
