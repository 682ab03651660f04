/*
 * Throws NullPointerException at the first null among slots 0 to len-1. A len of 0 checks nothing.
 */
package app.galrabex;

public abstract class NullElementChecker {
    public static void requireNonNullElements(Object[] arr, int len) {
        for (int i = 0; i < len; i++) {
            if (arr[i] == null) {
                throw new NullPointerException(com.google.crypto.tink.shaded.protobuf.a_2.g(i, "at index "));
            }
        }
    }
}
