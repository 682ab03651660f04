package runtime;

/**
 * Compose's Composer under another name the decompiled code uses: app.renbero.trust.UiComposer, of
 * which every composer the decompiled code is handed (E0.o_2, through runtime.ComposeContext) is
 * one; only the members this name calls.
 */
public abstract class ComposeHost extends app.renbero.trust.UiComposer {
    protected ComposeHost(androidx.compose.runtime.Composer composer) {
        super(composer);
    }

    /** shouldExecute(parametersChanged, flags): whether the group's body runs or is skipped */
    public final boolean shouldRender(int flags, boolean parametersChanged) {
        // On false the body is skipped, and the caller then calls skipRender so the group's slots
        // are kept.
        return shouldExecute(flags, parametersChanged);
    }

    /** skipToGroupEnd */
    public final void skipRender() {
        skipToGroupEnd();
    }
}
