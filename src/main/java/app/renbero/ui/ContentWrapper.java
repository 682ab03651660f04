/*
 * Holds the arguments for one BlobChunkReceipt.showActionButton call and replays them each time it
 * is invoked with a Composer. It ignores the incoming change flags and passes its own captured
 * flags, after ComposerUtils.updateChangedFlags.
 */
package app.renbero.ui;

import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import app.core.wrapper.ImageVector;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ContentWrapper implements Function2 {
    public final ImageVector $painter;
    public final long $tint;
    public final int $contentDescription;
    public final Function0 $onClick;
    public final int $$changed;

    public ContentWrapper(ImageVector imageVector, long tint, int contentDescription, Function0 onClick, int changed) {
        this.$painter = imageVector;
        this.$tint = tint;
        this.$contentDescription = contentDescription;
        this.$onClick = onClick;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        Composer composer = (Composer) composerObj;
        ((Integer) changedObj).getClass();
        // Bit 1 is set on the captured flags before they are updated, so the value never depends
        // on the caller's flags.
        int changedFlags = ComposerUtils.updateChangedFlags(this.$$changed | 1);
        BlobChunkReceipt.showActionButton((d1.e_2) this.$painter, this.$tint, this.$contentDescription, (kotlin.jvm.functions.Function0) this.$onClick, (E0.o_2) composer, changedFlags);
        return Unit.INSTANCE;
    }
}
