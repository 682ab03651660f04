/*
 * Re-invokes IconButtonHost.iconButton with the onClick callback, modifier, enabled flag,
 * ColorQuad and content captured at construction. It also passes the composer supplied to invoke
 * and the captured defaults mask.
 */
package app.renbero.ui2;

import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import app.modifier.ModifierChain;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SurfaceContent extends Lambda implements Function2 {
    public final Function0 $onClick;
    public final ModifierChain $modifier;
    public final boolean $enabled;
    public final ColorQuad $colors;
    public final Function2 $content;
    public final int $$changed;
    public final int $$default;

    public SurfaceContent(Function0 onClick, ModifierChain modifier, boolean enabled, ColorQuad colors, Function2 content, int changed, int defaults) {
        super(2);
        this.$onClick = onClick;
        this.$modifier = modifier;
        this.$enabled = enabled;
        this.$colors = colors;
        this.$content = content;
        this.$$changed = changed;
        this.$$default = defaults;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        ((Number) changedObject).intValue();
        // The changed argument is ignored. The flags passed on are the captured $$changed with its
        // lowest bit set, run through updateChangedFlags, while $$default is forwarded unmodified.
        int iUpdateChangedFlags = ComposerUtils.updateChangedFlags(this.$$changed | 1);
        ColorQuad colors = this.$colors;
        int defaults = this.$$default;
        IconButtonHost.iconButton(this.$onClick, this.$modifier, this.$enabled, colors, this.$content, composer, iUpdateChangedFlags, defaults);
        return Unit.INSTANCE;
    }
}
