/*
 * Wraps a 16-byte circle identifier, copying the bytes in and out and comparing by content, so
 * equal bytes give equal ids and equal hash codes.
 */
package app.circle;

import java.util.Arrays;

public final class CircleId2 {
    public final byte[] bytes;

    public CircleId2(byte[] bytes) {
        byte[] copy = Arrays.copyOf(bytes, bytes.length);
        this.bytes = copy;
        // Length is checked on the copy: 15 or 17 bytes throw.
        if (this.bytes.length != 16) {
            throw new IllegalArgumentException("invalid circle id");
        }
    }

    public final byte[] getBytes() {
        byte[] copy = Arrays.copyOf(bytes, bytes.length);
        return copy;
    }

    public boolean equals(Object other) {
        if (!(other instanceof CircleId2)) {
            return false;
        }
        return Arrays.equals(bytes, ((CircleId2) other).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
