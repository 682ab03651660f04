/*
 * Composable button content that draws one text: the entry text, a space, and then the resolved
 * label resource.
 */
package app.renbero.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import material.Texts;
import resources.StringResources;
import app.renbero.trust.Composer;

public final class LabeledOutlinedButton implements Function3 {
    public final String $entryText;
    public final int $labelRes;

    public LabeledOutlinedButton(String entryText, int labelRes) {
        this.$entryText = entryText;
        this.$labelRes = labelRes;
    }

    @Override
    public final Object invoke(Object scope, Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changed = (Integer) changedArg;
        // When the composer reports nothing changed, the text is not redrawn.
        if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
            // For example, entry text "3" with a label that resolves to "files" renders "3 files";
            // a null entry text appends "null".
            String s = StringResources.get(this.$labelRes, composer);
            StringBuilder sb = new StringBuilder();
            sb.append(this.$entryText);
            sb.append(" ");
            sb.append(s);
            Texts.text(sb.toString(), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
