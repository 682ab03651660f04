package t6;

import kotlin.jvm.functions.Function1;

import java.util.Arrays;

/** Kotlin's ArraysKt under the name the decompiled code uses; only the members it calls. */
public final class l_2 {
    private l_2() {}

    /** copyOfRange(from, to) */
    public static byte[] l(int from, int to, byte[] array) {
        // from is inclusive and to is exclusive; a to beyond the array's length pads with zeros,
        // and from > to throws.
        return Arrays.copyOfRange(array, from, to);
    }

    /** plus(other) */
    public static byte[] y(byte[] first, byte[] second) {
        // Example: arrays of 3 and 2 bytes give 5 bytes, first at 0..2 and second at 3..4.
        byte[] out = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    /** fill(0) */
    public static void o(byte[] array) {
        Arrays.fill(array, (byte) 0);
    }

    /** copyInto$default(source, destination, destinationOffset, startIndex, endIndex, mask) */
    public static void i(int destinationOffset, int startIndex, int endIndex, int mask, byte[] source, byte[] destination) {
        // Each mask bit replaces the value passed: 2 gives offset 0, 4 gives start 0, 8 gives end
        // source.length.
        if ((mask & 2) != 0) destinationOffset = 0;
        if ((mask & 4) != 0) startIndex = 0;
        if ((mask & 8) != 0) endIndex = source.length;
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    /** joinToString(separator = "", transform) */
    public static String x(byte[] array, Function1 transform) {
        StringBuilder out = new StringBuilder();
        for (byte b : array) out.append(transform.invoke(b));
        return out.toString();
    }

    /** copyInto(destination, destinationOffset, startIndex, endIndex), receiver first */
    public static void g(byte[] source, int destinationOffset, int startIndex, byte[] destination, int endIndex) {
        // Copies endIndex - startIndex bytes; a range outside either array throws
        // IndexOutOfBoundsException.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    /** asList(): the array seen as a fixed-size list */
    public static <T> java.util.List<T> C(T[] array) {
        // The list writes through to the array, and its size cannot change.
        return kotlin.collections.ArraysKt.asList(array);
    }
}
