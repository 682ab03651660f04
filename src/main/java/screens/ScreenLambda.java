package screens;

import app.call.CallUiState;
import app.renbero.ui.BlobChunkReceipt;

/**
 * Two bodies of the later call screen, chosen by kind (the parked chat/ConnectionScreenLambda holds them
 * under the same kinds, among others it can't build): 3 restarts showVideoTracks, 4 is the ended call's
 * page on the call background (CallPages.endedPage).
 */
public final class ScreenLambda implements H6.e_2 {
    public final int kind;
    public final CallUiState ui;
    public final kotlin.jvm.functions.Function0 onDismissEnded;
    public final Q0.r_2 modifier;
    public final int changed;

    /** kind 4: the ended call's page */
    public ScreenLambda(CallUiState ui, kotlin.jvm.functions.Function0 onDismissEnded, int kind) {
        // kind is stored as given; this constructor does not enforce 4.
        this.kind = kind;
        this.ui = ui;
        this.onDismissEnded = onDismissEnded;
        this.modifier = null;
        this.changed = 0;
    }

    /** kind 3: the restart of showVideoTracks */
    public ScreenLambda(CallUiState ui, int changed, int kind, Q0.r_2 modifier) {
        this.kind = kind;
        this.ui = ui;
        this.onDismissEnded = null;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object f(Object p1, Object p2) {
        E0.o_2 composer = (E0.o_2) p1;
        int changedNow = (Integer) p2;
        // Any kind other than 3 takes the ended-page path, not only 4.
        switch (kind) {
            case 3:
                // changed | 1 marks the restart as forced; changedNow is not used on this path.
                BlobChunkReceipt.showVideoTracks(ui, modifier, composer, E0.b_2.A(changed | 1));
                break;
            default:
                // Bit 0 of changedNow forces the body to run; (changedNow & 3) == 2 means the
                // parameters are unchanged, so the body may be skipped.
                if (composer.P(changedNow & 1, (changedNow & 3) != 2)) {
                    app.renbero.ui.CallPages.endedPage(onDismissEnded, app.renbero.trust.Composer.running(composer), 0);
                } else {
                    composer.S();
                }
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
