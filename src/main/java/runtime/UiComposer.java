package runtime;

/**
 * Compose's Composer under another name the decompiled code uses: app.renbero.trust.UiComposer (through runtime.ComposeContext), of
 * which every composer the decompiled code is handed (E0.o_2) is one.
 */
public abstract class UiComposer extends ComposeContext {
    /**
     * Adds no members; everything comes from ComposeContext and ComposeHost.
     */
    protected UiComposer(androidx.compose.runtime.Composer composer) {
        super(composer);
    }
}
