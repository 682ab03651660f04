package app.renbero.util;

import kotlin.collections.ArraysKt;
import kotlin.ranges.IntRange;

/** Kotlin's ArraysKt byte-array members under the name the decompiled code uses; only the members it calls. */
public final class ByteArrays {
    private ByteArrays() {}

    /** copyOfRange(from, to) */
    public static byte[] slice(int from, int to, byte[] array) {
        // The receiver comes last here. from is inclusive and to is exclusive. Kotlin throws if
        // the range lies outside the array.
        return ArraysKt.copyOfRange(array, from, to);
    }

    /** copyInto$default(source, destination, destinationOffset, startIndex, endIndex, mask) */
    public static void copyInto(int destinationOffset, int startIndex, int endIndex, int mask, byte[] source, byte[] destination) {
        // Bits 2, 4 and 8 mark arguments left at their defaults. For example, mask 14 copies the
        // whole source to the start of destination.
        if ((mask & 2) != 0) destinationOffset = 0;
        if ((mask & 4) != 0) startIndex = 0;
        if ((mask & 8) != 0) endIndex = source.length;
        ArraysKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }

    /** indices */
    public static IntRange bitIndices(byte[] array) {
        return ArraysKt.getIndices(array);
    }

    /** fill(0): wipes the array */
    public static void zeroize(byte[] array) {
        // Clears every byte. An empty array is left as it is.
        ArraysKt.fill(array, (byte) 0, 0, array.length);
    }
}
