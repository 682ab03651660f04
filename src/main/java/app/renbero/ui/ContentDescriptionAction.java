package app.renbero.ui;

import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

/**
 * The semantics of the call screen's round buttons (the parked browser.RemoteDescriptionAction's kinds 4 and
 * 5, which set the same): the label as the content description.
 */
public final class ContentDescriptionAction implements H6.c_2 {
    public final String label;

    public ContentDescriptionAction(String label, int kind) {
        this.label = label;
    }

    @Override
    public final Object c(Object receiver) {
        // receiver must be a SemanticsPropertyReceiver or the cast throws. Every call sets the
        // same captured label as the content description.
        SemanticsPropertiesKt.setContentDescription((SemanticsPropertyReceiver) receiver, label);
        return kotlin.Unit.INSTANCE;
    }
}
