/*
 * Composable text label that shows one of two string resources, depending on whether ChatLoader
 * reports the summary's lifecycle as a transfer in progress. The lifecycle is read again on each
 * executing pass, so the label follows the summary's current state; mode 0 and every other mode
 * run the same code.
 */
package app.renbero.ui;

import app.renbero.internal.StringResources;

import app.renbero.file.OutgoingTransferSummary;

public final class ButtonLabelContent2 implements kotlin.jvm.functions.Function3 {
    public final int mode;
    public final OutgoingTransferSummary summary;

    /**
     * The parameter named settings is stored as summary; mode only selects a switch branch.
     */
    public ButtonLabelContent2(OutgoingTransferSummary settings, int mode) {
        this.mode = mode;
        this.summary = settings;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (mode) {
            case 0:
                runtime.UiComposer composer = (runtime.UiComposer) obj2;
                int changed = (Integer) obj3;
                // When shouldExecute returns false, skipToGroupEnd keeps the text emitted on the
                // previous pass.
                if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                    // Picks the in-progress string when isTransferInProgress returns true, the
                    // other one otherwise, looking it up through the composer.
                    material.Texts.text(StringResources.getString(ChatLoader.isTransferInProgress(summary.getLifecycle()) ? 2131821680 : 2131821688, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return kotlin.Unit.INSTANCE;
            default:
                runtime.UiComposer composer2 = (runtime.UiComposer) obj2;
                int changed2 = (Integer) obj3;
                if (composer2.shouldExecute(changed2 & 1, (changed2 & 17) != 16)) {
                    material.Texts.text(StringResources.getString(ChatLoader.isTransferInProgress(summary.getLifecycle()) ? 2131821680 : 2131821688, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                } else {
                    composer2.skipToGroupEnd();
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
