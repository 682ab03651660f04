package runtime;

/**
 * Compose's Composer under another name the decompiled code uses: app.renbero.trust.UiComposer, of
 * which every composer the decompiled code is handed (E0.o_2) is one.
 */
public abstract class UiComposer extends app.renbero.trust.UiComposer {
    protected UiComposer(androidx.compose.runtime.Composer composer) {
        super(composer);
    }
}
