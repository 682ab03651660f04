package app.galrabex;

import java.io.Closeable;

/** Kotlin's CloseableKt.closeFinally under the name the decompiled code uses. */
public final class Closeables {
    private Closeables() {}

    public static void closeFinally(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}
