/*
 * Renders one of several fixed pieces of dialog text as a two-argument composable: invoke takes a
 * Composer and an Integer of change flags, and kind chooses the branch. Kinds 0 to 4 each pick
 * between two string resources according to enabled and draw the result with AppText.Text, or skip
 * the group when the composer reports no work. Any other kind hands enabled to
 * ActionSheetUtils.modeLabel instead of drawing text here.
 */
package app.renbero.ui;

import app.renbero.internal.StringResources;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DialogTextComposable implements Function2 {
    public final boolean enabled;
    public final int kind;

    /**
     * This constructor fixes kind at 5, so invoke always takes the default branch and draws the
     * mode label for z.
     */
    public DialogTextComposable(boolean z, int i) {
        this.kind = 5;
        this.enabled = z;
    }

    /**
     * Here i becomes kind, choosing which branch invoke runs, and z becomes enabled.
     */
    public DialogTextComposable(byte b, int i, boolean z) {
        this.kind = i;
        this.enabled = z;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        Unit i = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                int intValue = (Integer) obj2;
                // The second argument is false only when the low two bits of the flags equal 2,
                // for example flags 6 gives 6 & 3 = 2 and so false, while flags 1 gives true; the
                // composer weighs this together with bit 0 to decide between drawing and skipping.
                if (composer.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
                    material.AppText.Text(StringResources.stringResource(this.enabled ? 2131820726 : 2131820722, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return i;
            case 1:
                Composer composer2 = (Composer) obj;
                int intValue2 = (Integer) obj2;
                if (composer2.shouldExecute(intValue2 & 1, (intValue2 & 3) != 2)) {
                    material.AppText.Text(StringResources.stringResource(this.enabled ? 2131820856 : 2131820792, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                } else {
                    composer2.skipToGroupEnd();
                }
                return i;
            case 2:
                Composer composer3 = (Composer) obj;
                int intValue3 = (Integer) obj2;
                if (composer3.shouldExecute(intValue3 & 1, (intValue3 & 3) != 2)) {
                    material.AppText.Text(StringResources.stringResource(this.enabled ? 2131820855 : 2131820791, composer3), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer3, 0, 0, 131070);
                } else {
                    composer3.skipToGroupEnd();
                }
                return i;
            case 3:
                Composer composer4 = (Composer) obj;
                int intValue4 = (Integer) obj2;
                if (composer4.shouldExecute(intValue4 & 1, (intValue4 & 3) != 2)) {
                    material.AppText.Text(StringResources.stringResource(this.enabled ? 2131820731 : 2131820730, composer4), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                } else {
                    composer4.skipToGroupEnd();
                }
                return i;
            case 4:
                Composer composer5 = (Composer) obj;
                int intValue5 = (Integer) obj2;
                if (composer5.shouldExecute(intValue5 & 1, (intValue5 & 3) != 2)) {
                    material.AppText.Text(StringResources.stringResource(this.enabled ? 2131821815 : 2131821816, composer5), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer5, 0, 0, 131070);
                } else {
                    composer5.skipToGroupEnd();
                }
                return i;
            default:
                Composer composer6 = (Composer) obj;
                ((Integer) obj2).getClass();
                // The Integer cast of the second argument still runs first, so a non-Integer
                // argument fails with ClassCastException even though its value is not used;
                // updateChangedFlags receives the constant 1 rather than the incoming flags.
                ActionSheetUtils.modeLabel(this.enabled, composer6, ComposerUtils.updateChangedFlags(1));
                return i;
        }
    }
}
