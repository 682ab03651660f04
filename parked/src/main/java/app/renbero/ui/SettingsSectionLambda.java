/*
 * Holds the eleven arguments of `TrustRequestScreens.RequestDetails` and, when invoked with a
 * Composer, forwards them all with fixed flags.
 */
package app.renbero.ui;

import app.renbero.dedup.TrustRequestRecord;
import functions.Function0;
import functions.Function1;
import functions.Function2;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import stdlib.Unit;

import java.util.Set;

public final class SettingsSectionLambda implements Function2 {
    public final TrustRequestRecord options;
    public final Set selected;
    public final Function0 onDone;
    public final boolean showHeader;
    public final boolean enabled;
    public final Function1 onChange;
    public final Function1 onLeft;
    public final Function0 onRight;
    public final Function0 onCancel;
    public final boolean allowEmpty;
    public final Function1 onConfirm;

    /**
     * The trailing `marker` is not stored.
     */
    public SettingsSectionLambda(TrustRequestRecord options, Set selected, Function0 onDone, boolean showHeader, boolean enabled, Function1 onChange, Function1 onLeft, Function0 onRight, Function0 onCancel, boolean allowEmpty, Function1 onConfirm, int marker) {
        this.options = options;
        this.selected = selected;
        this.onDone = onDone;
        this.showHeader = showHeader;
        this.enabled = enabled;
        this.onChange = onChange;
        this.onLeft = onLeft;
        this.onRight = onRight;
        this.onCancel = onCancel;
        this.allowEmpty = allowEmpty;
        this.onConfirm = onConfirm;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        ((Integer) changed).getClass();
        // RequestDetails always receives `ComposerUtils.keyOf(9)` as its flags, whatever the
        // caller passed.
        int executeable = ComposerUtils.keyOf(9);
        TrustRequestScreens.RequestDetails(this.options, this.selected, this.onDone, this.showHeader, this.enabled, this.onChange, this.onLeft, this.onRight, this.onCancel, this.allowEmpty, this.onConfirm, (Composer) composer, executeable);
        return Unit.INSTANCE;
    }
}
