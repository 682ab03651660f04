package collections;

import java.util.Arrays;

/** Zeroes a byte array (Kotlin's fill(0)) under the name the decompiled code uses. */
public final class ByteArrays {
    private ByteArrays() {}

    public static void wipe(byte[] bytes) {
        Arrays.fill(bytes, (byte) 0);
    }

    /** copyOfRange(from, to), receiver last */
    public static byte[] copyRange(int from, int to, byte[] bytes) {
        return Arrays.copyOfRange(bytes, from, to);
    }
}
