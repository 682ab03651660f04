package O5;

import java.io.Closeable;

/** Kotlin's Closeable.closeFinally under the name the decompiled code uses. */
public final class d0_2 {
    private d0_2() {}

    public static void a(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}
