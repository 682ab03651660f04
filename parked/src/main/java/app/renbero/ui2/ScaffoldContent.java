/*
 * Re-invokes ScaffoldBody.render with the color, the floating-action-button callback and the
 * enabled flag captured at construction, passing along the composer it receives.
 */
package app.renbero.ui2;

import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ScaffoldContent extends Lambda implements Function2 {
    public final long $color;
    public final Function0 $floatingActionButton;
    public final boolean $enabled;
    public final int $$changed;

    public ScaffoldContent(long color, Function0 floatingActionButton, boolean enabled, int changed) {
        super(2);
        this.$color = color;
        this.$floatingActionButton = floatingActionButton;
        this.$enabled = enabled;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        ((Number) changedObject).intValue();
        // The changed value given to invoke is read and discarded. The flags passed on are the
        // captured $$changed with its lowest bit set, run through updateChangedFlags; for example,
        // a captured 4 becomes 5 before the update.
        int iUpdateChangedFlags = ComposerUtils.updateChangedFlags(this.$$changed | 1);
        Function0 floatingActionButton = this.$floatingActionButton;
        boolean enabled = this.$enabled;
        ScaffoldBody.render(this.$color, floatingActionButton, enabled, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
