/*
 * Adapts a stored render call into a two-argument composable lambda. invoke checks the incoming
 * flag argument only for null and forwards enabled, onDismiss, visible and content to
 * ActionSheetUtils.render, using flags produced by updateChangedFlags(1).
 */
package app.renbero.ui;

import app.renbero.functions.Function0;
import app.renbero.functions.Function1;
import app.renbero.functions.Function2;
import app.renbero.lang.Unit;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;

public final class ReactionEffect implements Function2 {
    public final boolean enabled;
    public final Function0 onDismiss;
    public final boolean visible;

    public ReactionEffect(boolean z2, Function0 function0, boolean z3, Function1 function1, int i2) {
        this.enabled = z2;
        this.onDismiss = function0;
        this.visible = z3;
        this.content = function1;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        int updatedFlags = ComposerUtils.updateChangedFlags(1);
        ActionSheetUtils.render(this.enabled, this.onDismiss, this.visible, this.content, composer, updatedFlags);
        return Unit.INSTANCE;
    }

    public final Function1 content;
}
