package app.renbero.internal;

import com.google.common.base.Preconditions;
import com.google.common.base.Verify;

/**
 * Guava's Preconditions and Verify under the names the decompiled code uses (each file named them
 * differently); only the forms called.
 */
public final class LongPreconditions {
    private LongPreconditions() {}

    /** Preconditions.checkArgument(expression) */
    public static void checkArgument(boolean expression) {
        Preconditions.checkArgument(expression);
    }

    /** Preconditions.checkArgument(expression) */
    public static void require(boolean expression) {
        Preconditions.checkArgument(expression);
    }

    /** Preconditions.checkState(expression) */
    public static void requireState(boolean expression) {
        Preconditions.checkState(expression);
    }

    /** Verify.verify(expression) */
    public static void verify(boolean expression) {
        Verify.verify(expression);
    }

    /** Preconditions.checkArgument(expression, template, value) */
    public static void checkFits(long value, String template, boolean expression) {
        Preconditions.checkArgument(expression, template, value);
    }

    /** Preconditions.checkArgument(expression, template, value) */
    public static void requireFormatted(long value, String template, boolean expression) {
        Preconditions.checkArgument(expression, template, value);
    }
}
