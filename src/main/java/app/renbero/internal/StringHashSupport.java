package app.renbero.internal;

/** One step of a Kotlin data class hashCode over a String field, under the name the decompiled code uses. */
public final class StringHashSupport {
    private StringHashSupport() {}

    /** (hash + value.hashCode()) * multiplier. */
    public static int hashString(int hash, int multiplier, String value) {
        return (hash + value.hashCode()) * multiplier;
    }
}
