package errors;

/** Kotlin's NoWhenBranchMatchedException under the name the decompiled code uses. */
public final class ExhaustiveBranchException extends kotlin.NoWhenBranchMatchedException {
    /** the decompiler's NoWhenBranchMatchedException() */
    public ExhaustiveBranchException(int unused) {
        super();
    }
}
