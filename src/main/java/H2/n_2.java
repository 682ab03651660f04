package H2;

/** Kotlin's NoWhenBranchMatchedException under the name the decompiled code uses. */
public final class n_2 extends kotlin.NoWhenBranchMatchedException {
    public n_2(int unused) {
        super();
    }
}
