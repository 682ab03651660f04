/*
 * Forwards its three captured booleans, in constructor order, to TrustRequestScreens.StatusMessage
 * when invoked with a composer.
 */
package app.renbero.ui;

import app.renbero.core.Unit;
import app.renbero.functions.Function2;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.UiComposer;

/**
 * Composable entry point that renders TrustRequestScreens.StatusMessage with the captured flags.
 */
public final class FlagsPanel implements Function2 {
    public final boolean expanded;
    public final boolean visible;
    public final boolean enabled;

    public FlagsPanel(int i, boolean expanded, boolean visible, boolean enabled) {
        this.expanded = expanded;
        this.visible = visible;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        UiComposer composer = (UiComposer) obj;
        ((Integer) obj2).getClass();
        TrustRequestScreens.StatusMessage(this.expanded, this.visible, this.enabled, composer, ComposerUtils.updateChangedFlags(1));
        return Unit.INSTANCE;
    }
}
