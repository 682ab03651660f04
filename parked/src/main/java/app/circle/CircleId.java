/*
 * Wraps a 32-byte circle root id and compares ids by their byte content. The bytes are copied both
 * in the constructor and in getBytes, so changes to either array never reach the stored id.
 */
package app.circle;

import intrinsics.Intrinsics;

import java.util.Arrays;

public final class CircleId {
    public final byte[] bytes;

    public CircleId(byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        byte[] copy = Arrays.copyOf(bytes, bytes.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        this.bytes = copy;
        // The length is checked on the copy, so arrays of 31 or 33 bytes throw.
        if (copy.length != 32) {
            throw new IllegalArgumentException("invalid circle root id");
        }
    }

    public final byte[] getBytes() {
        byte[] bytes = this.bytes;
        byte[] copy = Arrays.copyOf(bytes, bytes.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        return copy;
    }

    public final boolean equals(Object obj) {
        return (obj instanceof CircleId) && Arrays.equals(this.bytes, ((CircleId) obj).bytes);
    }

    public final int hashCode() {
        return Arrays.hashCode(this.bytes);
    }
}
