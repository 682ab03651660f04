package collections;

import java.util.Arrays;

/** Kotlin's ByteArray helpers (fill(0), copyOfRange, copyInto) under the name the decompiled code uses. */
public final class ByteArrays {
    private ByteArrays() {}

    public static void wipe(byte[] bytes) {
        // Sets every byte to 0. A zero-length array is left as it is.
        Arrays.fill(bytes, (byte) 0);
    }

    /** copyOfRange(from, to), receiver last */
    public static byte[] copyRange(int from, int to, byte[] bytes) {
        // from is inclusive and to is exclusive. A to past the end pads with zero bytes, and a
        // from past the end throws.
        return Arrays.copyOfRange(bytes, from, to);
    }

    /** copyInto(destination, destinationOffset, startIndex, endIndex), receiver first */
    public static void copyInto(byte[] source, int destinationOffset, int startIndex, byte[] destination, int endIndex) {
        // Copies endIndex - startIndex bytes. For example, start 2 and end 6 put four bytes at
        // destination[offset..offset+3].
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }
}
