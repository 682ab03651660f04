package app.renbero.internal;

import java.util.Arrays;

/**
 * Not a project class: the decompiled data classes' hashCode/toString helpers (what Kotlin emits
 * for a data class), filed under this name by the decompiler; only the members called.
 */
public final class BlobChunkReceipt {
    /**
     * Static helpers only; no instances are made.
     */
    private BlobChunkReceipt() {}

    /** ByteArray field step of a data class hashCode: (hash + contentHashCode) * multiplier. */
    public static int hashBytes(int hash, int multiplier, byte[] value) {
        // The hash follows content, so equal arrays give equal hashes; a null array adds 0. Int
        // overflow wraps.
        return (hash + Arrays.hashCode(value)) * multiplier;
    }

    /** Appends a field value, the next label, the next value and the label after it. */
    public static void appendFields(StringBuilder builder, String value, String label, String nextValue, String nextLabel) {
        // A null value appends "null".
        builder.append(value).append(label).append(nextValue).append(nextLabel);
    }
}
