package app.renbero.ui;

import app.call.CallUiState;

/**
 * The incoming call's page, with two roles chosen by the constructor used (as the parked
 * screens/IncomingCallContent has them): the page on the call background (CallPages.incomingPage), or the
 * restart of showIncomingControls.
 */
public final class InfoCardLambda implements H6.e_2 {
    public final CallUiState ui;
    public final kotlin.jvm.functions.Function0 onAnswer;
    public final kotlin.jvm.functions.Function0 onDecline;
    /** the restart's changed flags; -1 for the page */
    public final int changed;

    /** the page: decline first, as the page lays the buttons out */
    public InfoCardLambda(CallUiState ui, kotlin.jvm.functions.Function0 onDecline, kotlin.jvm.functions.Function0 onAnswer) {
        this.ui = ui;
        this.onAnswer = onAnswer;
        this.onDecline = onDecline;
        this.changed = -1;
    }

    /** the restart, with showIncomingControls' arguments */
    public InfoCardLambda(CallUiState ui, kotlin.jvm.functions.Function0 onAnswer, kotlin.jvm.functions.Function0 onDecline, int changed) {
        this.ui = ui;
        this.onAnswer = onAnswer;
        this.onDecline = onDecline;
        this.changed = changed;
    }

    @Override
    public final Object f(Object p1, Object p2) {
        E0.o_2 composer = (E0.o_2) p1;
        int changedNow = (Integer) p2;
        // changed == -1 selects the page, so the restart constructor must never be given -1.
        if (changed != -1) {
            // Bit 0 forced on, so the restarted call recomposes instead of skipping.
            BlobChunkReceipt.showIncomingControls(ui, onAnswer, onDecline, composer, E0.b_2.A(changed | 1));
        } else if (composer.P(changedNow & 1, (changedNow & 3) != 2)) {
            // The order swaps back here: incomingPage takes decline before answer. Only the page
            // honours the skip check; the restart always draws.
            CallPages.incomingPage(ui, onDecline, onAnswer, app.renbero.trust.Composer.running(composer), 0);
        } else {
            composer.S();
        }
        return kotlin.Unit.INSTANCE;
    }
}
