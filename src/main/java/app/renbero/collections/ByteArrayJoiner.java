package app.renbero.collections;

import kotlin.jvm.functions.Function1;

/** Kotlin's ByteArray.joinToString(separator = "", transform) under the name the decompiled code uses. */
public final class ByteArrayJoiner {
    /**
     * Holds no state. Only the static join is meant to be called.
     */
    private ByteArrayJoiner() {}

    public static String join(byte[] bytes, Function1 transform) {
        return t6.l_2.x(bytes, transform);
    }
}
