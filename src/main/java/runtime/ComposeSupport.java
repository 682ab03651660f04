package runtime;

/** Compose's RecomposeScopeImplKt under the name the decompiled code uses; only the members it calls. */
public final class ComposeSupport {
    private ComposeSupport() {}

    /** updateChangedFlags */
    public static int updateChangedFlags(int flags) {
        // ScreenLambda makes the same call directly on changed | 1 when it restarts.
        return E0.b_2.A(flags);
    }
}
