package com.google.crypto.tink.shaded.protobuf;

/** Steps of a Kotlin data class hashCode under the name the decompiled code uses; only the members it calls. */
public final class DataClassSupport {
    private DataClassSupport() {}

    /** (hash + Boolean.hashCode(value)) * multiplier. */
    public static int hashBoolean(int hash, int multiplier, boolean value) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }
}
