/*
 * Wraps exactly 16 bytes as a value with content-based equality: the constructor copies and
 * length-checks the input, getBytes returns a fresh copy, and equals and hashCode compare and hash
 * the array contents, so two tags built from equal bytes match as map keys.
 */
package app.circle;

import java.util.Arrays;

public final class Tag16 {
    public final byte[] bytes;

    public byte[] getBytes() {
        return Arrays.copyOf(bytes, bytes.length);
    }

    public Tag16(byte[] bytes) {
        Preconditions.Intrinsics.checkNotNullParameter(bytes, "bytes");

        this.bytes = Arrays.copyOf(bytes, bytes.length);
        Preconditions.Intrinsics.checkNotNullExpressionValue(this.bytes, "copyOf(...)");
        if (!(this.bytes.length == 16)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public boolean equals(Object other) {
        boolean z;
        if (other instanceof Tag16 bytesOther) {
            if (Arrays.equals(bytes, bytesOther.bytes)) {
                z = true;
                return z;
            }
        }
        z = false;
        return z;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
