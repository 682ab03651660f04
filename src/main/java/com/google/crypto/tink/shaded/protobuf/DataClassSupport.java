package com.google.crypto.tink.shaded.protobuf;

/** Steps of a Kotlin data class hashCode under the name the decompiled code uses; only the members it calls. */
public final class DataClassSupport {
    private DataClassSupport() {}

    /** (hash + Boolean.hashCode(value)) * multiplier. */
    public static int hashBoolean(int hash, int multiplier, boolean value) {
        // Boolean.hashCode is 1231 for true and 1237 for false. Int overflow wraps.
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    /** (hash + Integer.hashCode(value)) * multiplier. */
    public static int hashInt(int value, int hash, int multiplier) {
        return (hash + Integer.hashCode(value)) * multiplier;
    }

    /** (hash + Long.hashCode(value)) * multiplier. */
    public static int hashLong(long value, int hash, int multiplier) {
        // Long.hashCode is value ^ (value >>> 32).
        return (hash + Long.hashCode(value)) * multiplier;
    }

    /** The last field of a data class toString: appends the value and the closing text. */
    public static String finishWithBoolean(StringBuilder builder, boolean value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
