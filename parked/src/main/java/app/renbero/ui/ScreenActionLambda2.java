/*
 * Routes one Compose content call to one of four composables by the mode field, each given
 * onAction and onSelect. Mode 0 opens the browser link screen, 1 the address editor dialog, 2 the
 * permissions dialog, and any other mode the voice recorder sheet. changedArg is never read; each
 * callee's int comes from E0.b_2.A with a per-branch constant.
 */
package app.renbero.ui;

import app.renbero.ui.screens.PeerScreenKt;

/** Compose lambda that calls one of several screen composables, chosen by mode. */
public final class ScreenActionLambda2 implements H6.e_2 {
    public final int mode;
    public final H6.a_2 onAction;
    public final H6.c_2 onSelect;

    /**
     * The third argument is discarded.
     */
    public ScreenActionLambda2(H6.a_2 onAction, H6.c_2 onSelect, int ignored, int mode) {
        this.mode = mode;
        this.onAction = onAction;
        this.onSelect = onSelect;
    }

    @Override
    public final Object f(Object composerArg, Object changedArg) {
        switch (this.mode) {
            case 0: {
                E0.o_2 composer = (E0.o_2) composerArg;
                int n = E0.b_2.A(1);
                AccountScreenKt.BrowserLinkScreen(this.onAction, this.onSelect, composer, n);
                return s6.x_2.a;
            }
            case 1: {
                E0.o_2 composer = (E0.o_2) composerArg;
                int n = E0.b_2.A(7);
                PeerScreenKt.AddressEditorDialog(this.onAction, this.onSelect, composer, n);
                return s6.x_2.a;
            }
            case 2: {
                E0.o_2 composer = (E0.o_2) composerArg;
                int n = E0.b_2.A(7);
                AccountScreenKt.ShowPermissionsDialog(this.onAction, this.onSelect, composer, n);
                return s6.x_2.a;
            }
        }
        // Reached for mode 3 and any value outside 0 to 2, with constant 391 instead of the 1 or 7
        // used above.
        E0.o_2 composer = (E0.o_2) composerArg;
        int n = E0.b_2.A(391);
        AccountScreenKt.VoiceRecorderSheet(this.onAction, this.onSelect, composer, n);
        return s6.x_2.a;
    }
}
