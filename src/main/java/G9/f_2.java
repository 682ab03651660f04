package G9;

/** Kotlin's ArraysKt under the name the decompiled code uses; only the members it calls. */
public final class f_2 {
    private f_2() {}

    /** copyOfRange(from, to) */
    public static byte[] p(int from, int to, byte[] array) {
        return kotlin.collections.ArraysKt.copyOfRange(array, from, to);
    }
}
