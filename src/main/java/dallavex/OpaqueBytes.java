/*
 * Wraps a byte array of any length, including zero, copied at construction so that later edits to
 * the caller's array do not reach it; equality and hashing follow the bytes' contents.
 */
package dallavex;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class OpaqueBytes {
    public final byte[] bytes;

    /**
     * A null array is rejected by Intrinsics before the copy. No toString is defined, so printing
     * shows Object's default text rather than the bytes.
     */
    public OpaqueBytes(byte[] value) {
        Intrinsics.checkNotNullParameter(value, "value");
        byte[] copy = Arrays.copyOf(value, value.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        this.bytes = copy;
    }

    public boolean equals(Object other) {
        boolean sameType = other instanceof OpaqueBytes;
        if (sameType) {
            return Arrays.equals(this.bytes, ((OpaqueBytes) other).bytes);
        }
        return false;
    }

    public int hashCode() {
        return Arrays.hashCode(this.bytes);
    }
}
