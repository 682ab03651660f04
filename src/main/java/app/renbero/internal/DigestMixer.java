package app.renbero.internal;

/** Small string-building helpers the decompiled data classes call (Kotlin-generated toString tails). */
public final class DigestMixer {
    private DigestMixer() {}

    /** Appends the last field and the closing text, and returns the whole string. */
    public static String appendTail(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    /** Appends two more parts and returns the whole string. */
    public static String appendFields(StringBuilder builder, String value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    /** One step of a data class hashCode over an array field: (hash + contentHash) * multiplier. */
    public static int combine(int hash, int multiplier, byte[] value) {
        return (hash + java.util.Arrays.hashCode(value)) * multiplier;
    }

    public static String concat(StringBuilder builder, Object value, String tail) {
        return appendTail(builder, value, tail);
    }

    public static int mix(int hash, int multiplier, byte[] value) {
        return combine(hash, multiplier, value);
    }

    public static String appendAndBuild(StringBuilder builder, Object value, String tail) {
        return appendTail(builder, value, tail);
    }
}
