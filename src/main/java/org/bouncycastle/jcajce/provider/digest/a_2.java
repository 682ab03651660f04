package org.bouncycastle.jcajce.provider.digest;

/**
 * Not part of Bouncy Castle: the decompiled data classes' hashCode helper for String fields, which
 * the decompiler filed under this name. Each step is (hash + field hash) * multiplier, as a Kotlin
 * data class hashCode folds its fields.
 */
public final class a_2 {
    private a_2() {}

    /** String field step. */
    public static int a(int hash, int multiplier, String value) {
        return (hash + value.hashCode()) * multiplier;
    }
}
