/*
 * Composable lambda that renders one of two layouts, chosen by which constructor built it. Mode 0
 * gives ButtonHost.show a text slot for the label and a button slot built from the active flag and
 * the action. Mode 1 hands the same three values to ChatLoader.progressOrMessage.
 */
package app.renbero.ui;

import base.UnitValue;
import app.renbero.chat.RenbeRoTextLambda;
import functions.Function0;
import functions.Function2;
import lambdas.ComposeLambdaFactory;
import material.ButtonHost;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;

public final class ActionSheetContent implements Function2 {
    /**
     * Only the constructors set this, to 0 or 1; render treats any value other than 0 like 1.
     */
    public final int mode;
    public final String label;
    public final boolean active;
    public final Function0 action;

    public ActionSheetContent(Function0 function0, String str, boolean z) {
        this.mode = 0;
        this.label = str;
        this.active = z;
        this.action = function0;
    }

    public ActionSheetContent(boolean z, String str, Function0 function0, int i) {
        this.mode = 1;
        this.active = z;
        this.label = str;
        this.action = function0;
    }

    @Override
    public final Object render(Object composerArg, Object changedArg) {
        switch (this.mode) {
            case 0: {
                Composer composer = (Composer) composerArg;
                int changed = (Integer) changedArg;
                // When the composer reports nothing to redo, the group is skipped and the previous
                // output stays.
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    ButtonHost.show(ComposeLambdaFactory.create(-1149052731, new RenbeRoTextLambda(this.label, 5), composer), null, ComposeLambdaFactory.create(-1129511609, new ActionButtonContent(this.active, this.action, 0), composer), null, 0.0f, null, null, composer, 390, 250);
                } else {
                    composer.skipToGroupEnd();
                }
                return UnitValue.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerArg;
                // The nested call gets a freshly built changed mask rather than changedArg.
                int flags = ComposerUtils.updateChangedFlags(1);
                String label = this.label;
                Function0 callback = this.action;
                ChatLoader.progressOrMessage(this.active, label, callback, composer, flags);
                return UnitValue.INSTANCE;
            }
        }
    }
}
