/*
 * Stores the app, revision and three callbacks and, on each f call, passes them with the E0.o_2
 * composer and E0.b_2.A(1) to AccountScreenKt.PeerList; changedArg is only cast to Integer and
 * dereferenced, so a null value throws.
 */
package app.renbero.ui;

import app.renbero.RenbeRoApp;

public final class RenbeRoScreenHost implements H6.e_2 {
    public final H6.a_2 onBack;
    public final H6.a_2 onRetry;
    public final RenbeRoApp app;
    public final int revision;
    public final H6.c_2 onSelect;

    public RenbeRoScreenHost(RenbeRoApp app, int revision, H6.a_2 onBack, H6.a_2 onRetry, H6.c_2 onSelect, int i) {
        this.app = app;
        this.revision = revision;
        this.onBack = onBack;
        this.onRetry = onRetry;
        this.onSelect = onSelect;
    }

    @Override
    public final Object f(Object composerArg, Object changedArg) {
        E0.o_2 composer = (E0.o_2) composerArg;
        ((Integer) changedArg).getClass();
        AccountScreenKt.PeerList(this.app, this.revision, this.onBack, this.onRetry, this.onSelect, composer, E0.b_2.A(1));
        return s6.x_2.a;
    }
}
