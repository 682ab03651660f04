/*
 * Compose text that formats the current size of a set into one of two string resources. The set's
 * size is read each time the text composes.
 */
package app.renbero.ui;

import app.renbero.internal.StringResources;
import app.renbero.trust.UiComposer;
import material.AppText;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.Set;

// Text showing how many items are in the set; kind picks the string resource.
public final class SelectedCountLabel implements Function2 {
    public final int kind;
    public final Set selection;

    /**
     * Kind 0 uses one format string; any other kind uses the second.
     */
    public SelectedCountLabel(int kind, Set selection) {
        this.kind = kind;
        this.selection = selection;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                UiComposer composer = (UiComposer) p1;
                int flags = ((Integer) p2).intValue();
                // When shouldExecute declines, for example with flags 2, the group is skipped.
                // Otherwise the count is the only format argument, so a three-element set passes
                // 3.
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    AppText.show(StringResources.formatted(2131820816, new Object[]{Integer.valueOf(this.selection.size())}, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                // Same steps as kind 0 but with the other format resource; an empty set formats 0.
                UiComposer composer2 = (UiComposer) p1;
                int flags2 = ((Integer) p2).intValue();
                if (composer2.shouldExecute(flags2 & 1, (flags2 & 3) != 2)) {
                    AppText.show(StringResources.formatted(2131820850, new Object[]{Integer.valueOf(this.selection.size())}, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
