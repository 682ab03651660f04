package app.renbero.ui;

/**
 * The call background's content, with two roles chosen by the constructor used: inside the background's
 * Surface it draws the page it was given, or it restarts showCallBackground.
 */
public final class BackgroundLambda implements H6.e_2 {
    public final M0.f_2 content;
    /** the restart's changed flags; -1 for the Surface content */
    public final int changed;

    /** the Surface content: the page */
    public BackgroundLambda(M0.f_2 content) {
        this.content = content;
        // -1 marks the Surface role, and f tests for it, so a restart must never be given -1.
        this.changed = -1;
    }

    /** the restart of showCallBackground */
    public BackgroundLambda(M0.f_2 content, int changed) {
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object f(Object p1, Object p2) {
        E0.o_2 composer = (E0.o_2) p1;
        int changedNow = (Integer) p2;
        // Any value other than -1 selects the restart role.
        if (changed != -1) {
            // The lowest bit is always set on the flags passed to a restart.
            BlobChunkReceipt.showCallBackground(content, composer, E0.b_2.A(changed | 1));
        } else if (composer.P(changedNow & 1, (changedNow & 3) != 2)) {
            // The page gets 0 as its changed flags.
            content.invoke(composer, 0);
        } else {
            composer.S();
        }
        return kotlin.Unit.INSTANCE;
    }
}
