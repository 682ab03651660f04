package org.bouncycastle.jcajce.provider.digest;

/**
 * Not part of Bouncy Castle: the decompiled data classes' hashCode helper for String fields (and a
 * SharedPreferences writer), which
 * the decompiler filed under this name. Each step is (hash + field hash) * multiplier, as a Kotlin
 * data class hashCode folds its fields.
 */
public final class a_2 {
    private a_2() {}

    /** String field step. */
    public static int a(int hash, int multiplier, String value) {
        // value must not be null, or hashCode throws. Example: hash 0, multiplier 31 and "a"
        // (hashCode 97) give 3007.
        return (hash + value.hashCode()) * multiplier;
    }

    /** SharedPreferences boolean write: edit().putBoolean(key, value).apply(). */
    public static void m(android.content.SharedPreferences preferences, String key, boolean value) {
        // apply returns at once and reports no write failure.
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Data class toString step: append the last int field and the closing text, then the whole string. */
    public static String f(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
