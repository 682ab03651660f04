package app.chat.support;

/** Kotlin's NoWhenBranchMatchedException as the compiled `when` throws it (the argument is unused). */
public final class ExhaustiveBranchException extends kotlin.NoWhenBranchMatchedException {
    public ExhaustiveBranchException(int unused) {
        super();
    }
}
