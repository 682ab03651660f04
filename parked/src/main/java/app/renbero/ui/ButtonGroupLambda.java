/*
 * Renders one Compose content call by picking a branch from the fixed mode field, passing the
 * stored onClick callback on as the only data. Modes 0, 6 and 9 call a screen composable and never
 * read changedArg. Modes 1, 2 and 4, and any mode outside 0 to 9, render ActionButton. Modes 3, 5
 * and 8 call B0.z_2.b with a title lambda and a nested ButtonGroupLambda built on the same
 * onClick, so one instance creates another of a different mode. Mode 7 passes onClick to B0.z2_2.k
 * with an icon lambda. Every branch returns s6.x_2.a.
 */
package app.renbero.ui;

/** Wrapper Compose lambda for sub composables. */
public final class ButtonGroupLambda implements H6.e_2 {
    /**
     * Chooses the branch in f. It is final and set once, so an instance always renders the same
     * thing.
     */
    public final int mode;
    public final H6.a_2 onClick;

    /**
     * The first int is not stored. The two constructors differ only in argument order.
     */
    public ButtonGroupLambda(int ignored, int mode, H6.a_2 onClick) {
        this.mode = mode;
        this.onClick = onClick;
    }

    /**
     * Form used inside f to build nested instances: mode 3 builds mode 2, mode 5 builds mode 4 and
     * mode 8 builds mode 10.
     */
    public ButtonGroupLambda(H6.a_2 onClick, int mode) {
        this.mode = mode;
        this.onClick = onClick;
    }

    @Override
    public final Object f(Object composerArg, Object changedArg) {
        switch (this.mode) {
            case 0: {
                E0.o_2 composer = (E0.o_2) composerArg;
                // changedArg is not read here. The int handed on comes only from E0.b_2.A(1).
                int n = E0.b_2.A(1);
                AccountScreenKt.AccountScreen(this.onClick, composer, n);
                return s6.x_2.a;
            }
            case 1: {
                E0.o_2 composer = (E0.o_2) composerArg;
                int n = (Integer) changedArg;
                // Only the low bits of changedArg reach composer.P. For example, n = 2 passes (0,
                // false) and n = 3 passes (1, true); composer.P's result picks between rendering
                // and composer.S.
                if (composer.P(n & 1, (n & 3) != 2)) {
                    ComposableSingletons.ActionButton(this.onClick, composer, 0);
                } else {
                    composer.S();
                }
                return s6.x_2.a;
            }
            case 2: {
                E0.o_2 composer = (E0.o_2) composerArg;
                int n = (Integer) changedArg;
                if (composer.P(n & 1, (n & 3) != 2)) {
                    ComposableSingletons.ActionButton(this.onClick, composer, 0);
                } else {
                    composer.S();
                }
                return s6.x_2.a;
            }
            case 3: {
                E0.o_2 composer = (E0.o_2) composerArg;
                int n = (Integer) changedArg;
                if (composer.P(n & 1, (n & 3) != 2)) {
                    M0.f_2 title = ComposableSingletons.lambda292;
                    // The nested mode-2 lambda renders ActionButton with this same onClick. It is
                    // wrapped by M0.l_2.d under key 27378143, and 390 and 250 are passed as fixed
                    // ints.
                    B0.z_2.b(title, null, M0.l_2.d(27378143, new ButtonGroupLambda(this.onClick, 2), composer), null, 0.0f, null, null, composer, 390, 250);
                } else {
                    composer.S();
                }
                return s6.x_2.a;
            }
            case 4: {
                E0.o_2 composer = (E0.o_2) composerArg;
                int n = (Integer) changedArg;
                if (composer.P(n & 1, (n & 3) != 2)) {
                    ComposableSingletons.ActionButton(this.onClick, composer, 0);
                } else {
                    composer.S();
                }
                return s6.x_2.a;
            }
            case 5: {
                E0.o_2 composer = (E0.o_2) composerArg;
                int n = (Integer) changedArg;
                if (composer.P(n & 1, (n & 3) != 2)) {
                    M0.f_2 title = ComposableSingletons.lambda304;
                    // Same shape as mode 3, but with title lambda304, key -305948755 and a nested
                    // mode 4, which also renders ActionButton.
                    B0.z_2.b(title, null, M0.l_2.d(-305948755, new ButtonGroupLambda(this.onClick, 4), composer), null, 0.0f, null, null, composer, 390, 250);
                } else {
                    composer.S();
                }
                return s6.x_2.a;
            }
            case 6: {
                E0.o_2 composer = (E0.o_2) composerArg;
                int n = E0.b_2.A(1);
                // Like mode 0, this ignores changedArg and computes the int from E0.b_2.A(1).
                AccountScreenKt.showTranscriptionScreen(this.onClick, composer, n);
                return s6.x_2.a;
            }
            case 7: {
                E0.o_2 composer = (E0.o_2) composerArg;
                int n = (Integer) changedArg;
                if (composer.P(n & 1, (n & 3) != 2)) {
                    M0.f_2 iconContent = ComposableSingletons.lambda342;
                    // onClick goes straight to B0.z2_2.k as its first argument, with no nested
                    // wrapper. 805306368 and 510 are fixed ints.
                    B0.z2_2.k(this.onClick, null, false, null, null, null, iconContent, composer, 805306368, 510);
                } else {
                    composer.S();
                }
                return s6.x_2.a;
            }
            case 8: {
                E0.o_2 composer = (E0.o_2) composerArg;
                int n = (Integer) changedArg;
                if (composer.P(n & 1, (n & 3) != 2)) {
                    M0.f_2 title = ComposableSingletons.lambda344;
                    // Mode 10 has no case in the switch, so the nested lambda falls through to the
                    // ActionButton path after it.
                    B0.z_2.b(title, null, M0.l_2.d(-1150913012, new ButtonGroupLambda(this.onClick, 10), composer), null, 0.0f, null, null, composer, 390, 250);
                } else {
                    composer.S();
                }
                return s6.x_2.a;
            }
            case 9: {
                E0.o_2 composer = (E0.o_2) composerArg;
                int n = E0.b_2.A(1);
                TrustRequestScreens.CancelSection(this.onClick, composer, n);
                return s6.x_2.a;
            }
        }
        // Reached for mode 10 and for any mode outside 0 to 9. It behaves exactly like modes 1, 2
        // and 4.
        E0.o_2 composer = (E0.o_2) composerArg;
        int n = (Integer) changedArg;
        if (composer.P(n & 1, (n & 3) != 2)) {
            ComposableSingletons.ActionButton(this.onClick, composer, 0);
        } else {
            composer.S();
        }
        return s6.x_2.a;
    }
}
