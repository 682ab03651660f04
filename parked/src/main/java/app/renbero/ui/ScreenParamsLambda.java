/*
 * Replays a call to `TrustRequestScreens.CapabilityToggles` with six arguments and two flag words
 * captured at construction. This lets the same call be made again whenever the object is invoked
 * with a composer.
 */
package app.renbero.ui;

import core.Unit;
import functions.Function1;
import functions.Function2;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;

public final class ScreenParamsLambda implements Function2 {
    public final boolean enabled;
    public final boolean expanded;
    public final Function1 onToggle;
    public final Function1 onSelect;
    public final boolean loading;
    public final boolean visible;
    public final int flags;
    public final int changedBits;

    public ScreenParamsLambda(boolean enabled, boolean expanded, Function1 onToggle, Function1 onSelect, boolean loading, boolean visible, int flags, int changedBits) {
        this.enabled = enabled;
        this.expanded = expanded;
        this.onToggle = onToggle;
        this.onSelect = onSelect;
        this.loading = loading;
        this.visible = visible;
        this.flags = flags;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object composerObj, Object flagsObj) {
        Composer composer = (Composer) composerObj;
        ((Integer) flagsObj).intValue();
        boolean visible = this.visible;
        int changed = this.changedBits;
        // `flags | 1` sets bit 0 before `updateChangedFlags`, while `changedBits` passes through
        // as is. For example, flags 6 give 7 to `updateChangedFlags`.
        TrustRequestScreens.CapabilityToggles(this.enabled, this.expanded, this.onToggle, this.onSelect, this.loading, visible, composer, ComposerUtils.updateChangedFlags(this.flags | 1), changed);
        return Unit.INSTANCE;
    }
}
