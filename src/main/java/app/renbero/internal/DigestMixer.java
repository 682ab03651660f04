package app.renbero.internal;

/** Small string-building helpers the decompiled data classes call (Kotlin-generated toString tails). */
public final class DigestMixer {
    private DigestMixer() {}

    /** Appends the last field and the closing text, and returns the whole string. */
    public static String appendTail(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }
}
