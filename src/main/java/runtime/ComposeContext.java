package runtime;

/**
 * Compose's Composer under another name the decompiled code uses: app.renbero.trust.UiComposer (through runtime.ComposeHost), of
 * which every composer the decompiled code is handed (E0.o_2, through runtime.UiComposer) is one.
 */
public abstract class ComposeContext extends ComposeHost {
    /**
     * Only passes the composer up; UiComposer below adds nothing either.
     */
    protected ComposeContext(androidx.compose.runtime.Composer composer) {
        super(composer);
    }
}
