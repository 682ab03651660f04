package app.renbero.internal;

import java.util.Arrays;
import java.util.Objects;

/** Small string-building helpers the decompiled data classes call (Kotlin-generated toString tails). */
public final class DigestMixer {
    /**
     * Static helpers only; no instances are made.
     */
    private DigestMixer() {}

    /** Appends the last field and the closing text, and returns the whole string. */
    public static String appendTail(StringBuilder builder, Object value, String tail) {
        // A null value appends "null".
        return builder.append(value).append(tail).toString();
    }

    /** Appends the last field and the closing text, and returns the whole string. */
    public static String appendValue(StringBuilder builder, String value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    /** Appends the last field and the closing text, and returns the whole string (as appendTail). */
    public static String build(StringBuilder builder, String value, String tail) {
        return appendTail(builder, value, tail);
    }

    /** Appends two more parts and returns the whole string. */
    public static String appendFields(StringBuilder builder, String value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    /** One step of a data class hashCode over an array field: (hash + contentHash) * multiplier. */
    public static int combine(int hash, int multiplier, byte[] value) {
        // A null array adds 0. Example: (7 + 3) * 31 = 310. Overflow wraps silently.
        return (hash + java.util.Arrays.hashCode(value)) * multiplier;
    }

    /**
     * Same as appendTail.
     */
    public static String concat(StringBuilder builder, Object value, String tail) {
        return appendTail(builder, value, tail);
    }

    /**
     * Same as combine.
     */
    public static int mixHash(int hash, int multiplier, byte[] value) {
        return combine(hash, multiplier, value);
    }

    /**
     * Same as combine.
     */
    public static int mix(int hash, int multiplier, byte[] value) {
        return combine(hash, multiplier, value);
    }

    /**
     * Same as appendTail.
     */
    public static String finish(StringBuilder builder, Object value, String tail) {
        return appendTail(builder, value, tail);
    }

    /**
     * Same as appendTail.
     */
    public static String appendAndClose(StringBuilder builder, Object value, String tail) {
        return appendTail(builder, value, tail);
    }

    /**
     * Same as appendTail.
     */
    public static String appendFinal(StringBuilder builder, Object value, String tail) {
        return appendTail(builder, value, tail);
    }

    /**
     * Same as appendTail.
     */
    public static String appendAndBuild(StringBuilder builder, Object value, String tail) {
        return appendTail(builder, value, tail);
    }

    /** Appends a field, the next label, a second value and the label after it. */
    public static void appendFields(StringBuilder builder, Object value, String label, Object next, String nextLabel) {
        builder.append(value).append(label).append(next).append(nextLabel);
    }

    /** (hash + value.hashCode()) * multiplier; a null value adds 0. */
    public static int mix(int hash, int multiplier, Object value) {
        // Uses the value's own hashCode, so Object arrays hash by identity here.
        return (hash + Objects.hashCode(value)) * multiplier;
    }

    /** (hash + content hash of the bytes) * multiplier. */
    public static int mixBytes(int hash, int multiplier, byte[] value) {
        return (hash + Arrays.hashCode(value)) * multiplier;
    }

    /** (hash + Long.hashCode(value)) * multiplier. */
    public static int mixLong(long value, int hash, int multiplier) {
        // The value comes first, unlike mix. Long.hashCode folds the high bits in: 1L << 32 gives
        // 1.
        return (hash + Long.hashCode(value)) * multiplier;
    }

    /** (hash + value) * multiplier, the int field of a hashCode. */
    public static int mixInt(int value, int hash, int multiplier) {
        // The value comes first here too; an int hashes to itself.
        return (hash + Integer.hashCode(value)) * multiplier;
    }

    /** (hash + Boolean.hashCode(value)) * multiplier. */
    public static int mixBoolean(int hash, int multiplier, boolean value) {
        // true adds 1231 and false adds 1237.
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    /** (hash + content hash of the array) * multiplier. */
    public static int mixArrayHash(int hash, int multiplier, byte[] value) {
        return (hash + Arrays.hashCode(value)) * multiplier;
    }

    /** Appends the last field and the closing text, and returns the whole string. */
    public static String finishToString(StringBuilder builder, String value, String tail) {
        return appendTail(builder, value, tail);
    }

    /** Appends a field, the next label, a second value and the label after it (appendFields under another name). */
    public static void appendAll(StringBuilder builder, Object value, String label, Object next, String nextLabel) {
        appendFields(builder, value, label, next, nextLabel);
    }
}
