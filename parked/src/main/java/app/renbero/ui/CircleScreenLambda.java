/*
 * Captures two flags and four callbacks at construction and, each time f runs, forwards them with
 * the composer to TrustRequestScreens.IncomingRequestContent.
 */
package app.renbero.ui;

public final class CircleScreenLambda implements H6.e_2 {

    /**
     * These six values are set once and passed on to IncomingRequestContent unchanged, in
     * constructor order.
     */
    public final boolean enabled;
    public final boolean compact;
    public final H6.c_2 onSend;
    public final H6.c_2 onOpen;
    public final H6.a_2 onDismiss;
    public final H6.a_2 onRetry;

    public CircleScreenLambda(boolean enabled, boolean compact, H6.c_2 onSend, H6.c_2 onOpen, H6.a_2 onDismiss, H6.a_2 onRetry, int flags) {
        this.enabled = enabled;
        this.compact = compact;
        this.onSend = onSend;
        this.onOpen = onOpen;
        this.onDismiss = onDismiss;
        this.onRetry = onRetry;
    }

    // Re-invokes the composable with the captured arguments on recomposition.
    @Override
    public final Object f(Object composerArg, Object changed) {
        E0.o_2 composer = (E0.o_2) composerArg;
        int i;
        i = E0.b_2.A(1);
        H6.a_2 onDismiss = this.onDismiss;
        H6.a_2 onRetry = this.onRetry;
        // The composer comes from the cast of composerArg, and i comes from E0.b_2.A(1).
        TrustRequestScreens.IncomingRequestContent(this.enabled, this.compact, this.onSend, this.onOpen, onDismiss, onRetry, composer, i);
        return s6.x_2.a;
    }
}
