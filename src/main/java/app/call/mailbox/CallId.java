package app.call.mailbox;

import app.renbero.collections.ByteArrayJoiner;
import app.renbero.internal.ByteToStringMapper;

import java.util.Arrays;

/**
 * The 16-byte call id value object: the matching key for signals.
 */
public final class CallId {
    public final byte[] bytes;

    /**
     * Throws if bytes is null or not exactly 16 bytes long.
     */
    public CallId(byte[] bytes) {
        // Defensive copy: later changes to the caller's array must not alter this id.
        this.bytes = Arrays.copyOf(bytes, bytes.length);
        if (this.bytes.length != 16) {
            throw new IllegalArgumentException("invalid call id");
        }
    }

    @Override
    public final boolean equals(Object other) {
        // Compares contents, so ids built from separate arrays with the same 16 bytes are equal.
        if (other instanceof CallId) {
            byte[] otherBytes = ((CallId) other).bytes;
            if (Arrays.equals(bytes, otherBytes)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public final String toString() {
        // Renders the bytes through ByteArrayJoiner with this mapper rather than printing the
        // array reference.
        ByteToStringMapper mapper = new ByteToStringMapper(10);
        return ByteArrayJoiner.join(bytes, mapper);
    }
}
