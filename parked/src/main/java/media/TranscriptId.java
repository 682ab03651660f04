/*
 * Wraps a 16-byte transcript identifier that is compared by content; the array is copied both in
 * the constructor and in getBytes.
 */
package media;

import Preconditions.Intrinsics;

import java.util.Arrays;

public final class TranscriptId {
    public final byte[] bytes;

    public TranscriptId(byte[] bytes) {
        byte[] copy = Arrays.copyOf(bytes, bytes.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        this.bytes = copy;
        // The length is checked on the copy; a null argument has already failed with a
        // NullPointerException.
        if (this.bytes.length != 16) {
            throw new IllegalArgumentException("transcript id must be 16 bytes");
        }
    }

    public final byte[] getBytes() {
        byte[] current = this.bytes;
        byte[] copy = Arrays.copyOf(current, current.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        return copy;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof TranscriptId) {
            // equals and hashCode both work on array content, so ids built from equal bytes are
            // equal and hash alike.
            return Arrays.equals(this.bytes, ((TranscriptId) obj).bytes);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.bytes);
    }
}
