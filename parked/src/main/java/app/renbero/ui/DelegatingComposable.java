/*
 * Renders an action sheet by forwarding its captured values to ActionSheetUtils and picks the
 * variant by mode. The first constructor stores the mode it is given and two strings, which modes
 * 0 and 1 pass to sheetWithText. The second constructor always sets mode 2 and stores two
 * Function0s in the same fields, which the default branch passes to sheetWithToggles. In each
 * branch the first invoke argument is the composer, and the flags come from
 * ComposerUtils.changedFlags(9).
 */
package app.renbero.ui;

import app.renbero.dedup.TrustRequestRecord;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;

import core.Unit;
import functions.Function0;
import functions.Function1;
import functions.Function2;

public final class DelegatingComposable implements Function2 {
    public final int mode;
    public final TrustRequestRecord subscribe;
    /**
     * Typed Object because they hold Strings for the text sheet and Function0s for the toggle
     * sheet. The casts in invoke assume each branch gets what its constructor stored: the first
     * constructor's mode must be 0 or 1, because a non-null string reaching the default branch
     * fails the Function0 cast.
     */
    public final Object primary;
    public final Object secondary;
    public final Function1 bestEffort;
    public final boolean querying;
    public final Function0 other;
    public final boolean Ping;
    public final Function1 handler;
    public final Function0 state;
    public final Function0 lastAction;

    public DelegatingComposable(TrustRequestRecord trustRequestRecord, String str, String str2, Function1 function1, boolean z, Function0 function0, boolean z2, Function1 function12, Function0 function02, Function0 function03, int i, int i2) {
        // The mode comes from the last parameter, not the int before it.
        this.mode = i2;
        this.subscribe = trustRequestRecord;
        this.primary = str;
        this.secondary = str2;
        this.bestEffort = function1;
        this.querying = z;
        this.other = function0;
        this.Ping = z2;
        this.handler = function12;
        this.state = function02;
        this.lastAction = function03;
    }

    public DelegatingComposable(TrustRequestRecord trustRequestRecord, boolean z, boolean z2, Function1 function1, Function1 function12, Function0 function0, Function0 function02, Function0 function03, Function0 function04, Function0 function05, int i) {
        // Fixed at 2, so invoke always takes the default branch and calls sheetWithToggles.
        this.mode = 2;
        this.subscribe = trustRequestRecord;
        this.querying = z;
        this.Ping = z2;
        this.bestEffort = function1;
        this.handler = function12;
        this.other = function0;
        this.state = function02;
        this.lastAction = function03;
        this.primary = function04;
        this.secondary = function05;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            // Modes 0 and 1 make identical calls; only the stored value differs between them.
            case 0:
                {
                    Composer composer = (Composer) obj;
                    int flags = ComposerUtils.changedFlags(9);
                    Function0 function0 = this.state;
                    Function0 function02 = this.lastAction;
                    ActionSheetUtils.sheetWithText(subscribe, (String) this.primary, (String) secondary, bestEffort, querying, other, Ping, handler, function0, function02, composer, flags);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    Composer composer = (Composer) obj;
                    int flags = ComposerUtils.changedFlags(9);
                    Function0 function0 = this.state;
                    Function0 function02 = this.lastAction;
                    ActionSheetUtils.sheetWithText(subscribe, (String) this.primary, (String) secondary, bestEffort, querying, other, Ping, handler, function0, function02, composer, flags);
                    return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) obj;
                    int flags = ComposerUtils.changedFlags(9);
                    Function0 primary = (Function0) this.primary;
                    Function0 secondary = (Function0) this.secondary;
                    // Argument order differs from the text sheet: the two Function0s taken from
                    // primary and secondary come last, after state and lastAction.
                    ActionSheetUtils.sheetWithToggles(subscribe, querying, Ping, bestEffort, handler, other, state, lastAction, primary, secondary, composer, flags);
                    return Unit.INSTANCE;
                }
        }
    }
}
