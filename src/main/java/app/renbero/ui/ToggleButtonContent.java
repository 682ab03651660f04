/*
 * Composable button content that shows one of two string resources, chosen by the outgoing flag.
 */
package app.renbero.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import material.Texts;
import resources.StringResources;
import app.renbero.trust.Composer;

public final class ToggleButtonContent implements Function3 {
    /**
     * ContactCard passes its canReply value here, and the same value disables that card's trust
     * request button.
     */
    public final boolean outgoing;

    public ToggleButtonContent(boolean outgoing) {
        this.outgoing = outgoing;
    }

    @Override
    public final Object invoke(Object scope, Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changed = ((Number) changedArg).intValue();
        // Skipped when the composer reports unchanged inputs.
        if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
            Texts.text(StringResources.get(this.outgoing ? 2131821435 : 2131821433, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
