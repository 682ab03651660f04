package s6;

/** Kotlin's Result.Failure under the name the decompiled code uses. */
public final class j_2 {
    public final Throwable exception;

    /**
     * exception is kept as given; k_2.a returns it for a failure.
     */
    public j_2(Throwable exception) {
        this.exception = exception;
    }
}
