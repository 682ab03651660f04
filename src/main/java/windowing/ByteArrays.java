package windowing;

/** Kotlin's ByteArray functions under the name the decompiled code uses; only the members it calls. */
public final class ByteArrays {
    private ByteArrays() {}

    /** fill(0): overwrites every byte with zero. */
    public static void wipe(byte[] bytes) {
        kotlin.collections.ArraysKt.fill(bytes, (byte) 0, 0, bytes.length);
    }
}
