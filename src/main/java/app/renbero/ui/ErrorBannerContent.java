/*
 * Re-invokes one of two composables with the arguments captured at construction, chosen by
 * $r8$classId. Modes 0 and 1 call TransferScreenKt.showTransferProgress with two flags and three
 * callbacks. Any other mode, which the string constructor always sets as 2, calls
 * SettingsScreenKt.SettingRow with two strings, two flags and a callback. $label and $payload are
 * typed Object so they can hold either the strings or the functions. The casts in invoke therefore
 * rely on the mode matching the constructor used.
 */
package app.renbero.ui;

import app.renbero.ui.screens.TransferScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;

public final class ErrorBannerContent implements Function2 {
    /**
     * In mode 2, $label holds the constructor's second string and $payload its first. In the other
     * modes, $label holds the Function0 and $payload the Function1.
     */
    public final Object $label;
    public final boolean $visible;
    public final Object $payload;
    public final boolean $dismissable;
    public final Function1 $onDismiss;
    public final int $$changed;
    public final int $r8$classId;

    /**
     * Always selects mode 2, and $$changed takes the last int argument.
     */
    public ErrorBannerContent(String str, String str2, boolean z, boolean z2, Function1 function1, int i, int i2) {
        this.$r8$classId = 2;
        this.$payload = str;
        this.$label = str2;
        this.$visible = z;
        this.$dismissable = z2;
        this.$onDismiss = function1;
        this.$$changed = i2;
    }

    /**
     * The last int picks the mode. It must be 0 or 1 for the Function casts in invoke to hold,
     * because any other value routes these functions to the String casts.
     */
    public ErrorBannerContent(boolean z, boolean z2, Function1 function1, Function0 function0, Function1 function12, int i, int i2) {
        this.$r8$classId = i2;
        this.$visible = z;
        this.$dismissable = z2;
        this.$onDismiss = function1;
        this.$label = function0;
        this.$payload = function12;
        this.$$changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // Sets bit 1 on the flags stored at construction before updateChangedFlags. The
                // flags the callee gets therefore come from construction time, not from obj2.
                int i = this.$$changed | 1;
                Function0 function0 = (Function0) this.$label;
                Function1 function1 = (Function1) this.$payload;
                int i2 = ComposerUtils.updateChangedFlags(i);
                TransferScreenKt.showTransferProgress(this.$visible, this.$dismissable, this.$onDismiss, function0, function1, composer, i2);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                // Same call as mode 0: the two modes differ only in the mode number the caller
                // passed.
                int i3 = this.$$changed | 1;
                Function0 function02 = (Function0) this.$label;
                Function1 function12 = (Function1) this.$payload;
                int i4 = ComposerUtils.updateChangedFlags(i3);
                TransferScreenKt.showTransferProgress(this.$visible, this.$dismissable, this.$onDismiss, function02, function12, composer2, i4);
                return Unit.INSTANCE;
            default:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).getClass();
                // Here the flags are built from the constant 1, and $$changed is passed as
                // SettingRow's last int argument instead.
                int i5 = ComposerUtils.updateChangedFlags(1);
                Function1 function13 = this.$onDismiss;
                int i6 = this.$$changed;
                // $payload holds the constructor's first string and $label its second, so the
                // first string becomes SettingRow's first argument.
                SettingsScreenKt.SettingRow((String) this.$payload, (String) this.$label, this.$visible, this.$dismissable, function13, composer3, i5, i6);
                return Unit.INSTANCE;
        }
    }
}
