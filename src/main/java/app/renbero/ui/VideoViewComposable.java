/*
 * A composable callback that redraws a toggle button from stored arguments: an icon, an enabled
 * flag, a slot number, a click handler and a selected flag.
 */
package app.renbero.ui;

import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import app.core.wrapper.ImageVector;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class VideoViewComposable implements Function2 {
    public final ImageVector icon;
    public final boolean enabled;
    public final int slot;
    public final Function0 onClick;
    public final boolean selected;
    public final int changedBits;
    public final int defaultBits;

    public VideoViewComposable(ImageVector imageVector, boolean enabled, int slot, Function0 onClick, boolean selected, int changedBits, int defaultBits) {
        this.icon = imageVector;
        this.enabled = enabled;
        this.slot = slot;
        this.onClick = onClick;
        this.selected = selected;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The flags are handled like those of the other stored composables: bit 0 is set on the
        // saved changed bits, so 6 becomes 7, and the default bits pass through as they are.
        int changed = ComposerUtils.updateChangedFlags(this.changedBits | 1);
        ImageVector imageVector = this.icon;
        boolean selected = this.selected;
        // The click handler is passed on without wrapping, so the button calls the same function
        // instance that was given to the constructor.
        BlobChunkReceipt.showToggleButton((d1.e_2) imageVector, this.enabled, this.slot, (kotlin.jvm.functions.Function0) this.onClick, selected, (E0.o_2) composer, changed, this.defaultBits);
        return Unit.INSTANCE;
    }
}
