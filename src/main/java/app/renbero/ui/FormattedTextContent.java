/*
 * Composable lambda that shows one line of text: a string resource formatted with the transfer
 * summary's display name as its only argument. Both mode values render the same text, so mode does
 * not change the output.
 */
package app.renbero.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import material.Texts;
import resources.StringResources;
import app.renbero.trust.Composer;
import app.renbero.file.IncomingTransferSummary;

public final class FormattedTextContent implements Function2 {
    public final int mode;
    public final IncomingTransferSummary summary;

    public FormattedTextContent(IncomingTransferSummary incomingTransferSummary, int i) {
        this.mode = i;
        this.summary = incomingTransferSummary;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.mode) {
            case 0: {
                Composer composer = (Composer) composerArg;
                int changed = (Integer) changedArg;
                // Skips the group when the composer reports nothing changed, keeping the earlier
                // text.
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // The display name is read on each run, so a changed name shows on the next
                    // recomposition of this group.
                    Texts.text(StringResources.format(2131821727, new Object[]{this.summary.getDisplayName()}, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerArg;
                int changed = (Integer) changedArg;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Same output as mode 0; any mode value other than 0 lands here.
                    Texts.text(StringResources.format(2131821727, new Object[]{this.summary.getDisplayName()}, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
