/*
 * Wraps a 16-byte sync-index object id, copying the bytes in and comparing by content, so equal
 * bytes give equal ids and hash codes; other lengths throw.
 */
package app.circle;

import java.util.Arrays;

public final class ObjectId {
    public final byte[] bytes;

    public ObjectId(byte[] bytes) {
        this.bytes = Arrays.copyOf(bytes, bytes.length);
        if (!(this.bytes.length == 16)) {
            throw new IllegalArgumentException("invalid sync-index object id");
        }
    }

    public boolean equals(Object other) {
        if (!(other instanceof ObjectId)) {
            return false;
        }
        return Arrays.equals(bytes, ((ObjectId) other).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
