package com.google.crypto.tink.shaded.protobuf;

/**
 * Not part of Tink: the decompiled data classes' hashCode/toString helper, which the decompiler
 * filed under this name. Each hash step is (hash + field hash) * multiplier, as a Kotlin data
 * class hashCode folds its fields. The decompiled screens file Compose's composite-key-hash step
 * of a layout node under this name too (s).
 */
public final class a_2 {
    private a_2() {}

    /** Int field step. */
    public static int b(int value, int hash, int multiplier) {
        // For example, b(5, 0, 31) = (0 + 5) * 31 = 155. Overflow wraps.
        return (hash + Integer.hashCode(value)) * multiplier;
    }

    /** Boolean field step. */
    public static int d(int hash, int multiplier, boolean value) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    /** Long field step. */
    public static int e(long value, int hash, int multiplier) {
        // Long.hashCode folds the high word into the low: value ^ (value >>> 32).
        return (hash + Long.hashCode(value)) * multiplier;
    }

    /** Appends the last Boolean field and the closing text. */
    public static String j(StringBuilder builder, boolean value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    /** Starts a toString with a label, a value and the next label. */
    public static StringBuilder l(String label, String value, String nextLabel) {
        // For example, l("Row(id=", "7", ", name=") gives a builder holding "Row(id=7, name=".
        return new StringBuilder(label).append(value).append(nextLabel);
    }

    /** Appends an int value to a message prefix. */
    public static String g(int value, String prefix) {
        // For example, g(3, "size ") gives "size 3".
        return prefix + value;
    }

    /** Compose's set-composite-key-hash step of a layout node: remembers the hash and applies the setter */
    public static void s(int hash, androidx.compose.runtime.Composer composer, int sameHash, kotlin.jvm.functions.Function2 setter) {
        // The hash goes into the composer's remembered slot before the setter is applied with
        // sameHash. It must run inside a composition.
        composer.updateRememberedValue(Integer.valueOf(hash));
        composer.apply(Integer.valueOf(sameHash), setter);
    }
}
