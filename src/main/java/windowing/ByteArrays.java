package windowing;

import kotlin.collections.ArraysKt;

/** Kotlin's ArraysKt byte-array members under the name the decompiled code uses; only the members it calls. */
public final class ByteArrays {
    private ByteArrays() {}

    /** fill(0): wipes the array */
    public static void wipe(byte[] bytes) {
        // This zeroes the whole array, from index 0 up to its length; an empty array is left as it
        // is.
        ArraysKt.fill(bytes, (byte) 0, 0, bytes.length);
    }

    /** copyInto$default(source, destination, destinationOffset, startIndex, endIndex, mask) */
    public static void putBytes(int destinationOffset, int startIndex, int endIndex, int mask, byte[] source, byte[] destination) {
        // Each mask bit marks an argument as not given: 2 sets destinationOffset to 0, 4 sets
        // startIndex to 0, and 8 sets endIndex to source.length. With mask 14, all of source is
        // copied to the start of destination.
        if ((mask & 2) != 0) destinationOffset = 0;
        if ((mask & 4) != 0) startIndex = 0;
        if ((mask & 8) != 0) endIndex = source.length;
        // This throws IndexOutOfBoundsException when the range does not fit in source or
        // destination.
        ArraysKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }
}
