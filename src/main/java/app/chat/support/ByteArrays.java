package app.chat.support;

import kotlin.collections.ArraysKt;

/** Kotlin's byte-array helpers (copyOfRange, plus) under the names the chat action code uses. */
public final class ByteArrays {
    private ByteArrays() {}

    public static byte[] slice(int from, int to, byte[] bytes) {
        return ArraysKt.copyOfRange(bytes, from, to);
    }

    public static byte[] concat(byte[] first, byte[] second) {
        return ArraysKt.plus(first, second);
    }
}
