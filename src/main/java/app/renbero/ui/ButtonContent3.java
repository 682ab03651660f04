/*
 * Draws button content that shows the captured ImageVector through AppIcon.show with no content
 * description. $r8$classId picks one of two branches, and they differ only in the number passed to
 * c_2.l, 30 or 24. The three Object arguments arrive as the button scope, the Composer and an
 * Integer of change flags. Arguments of any other type throw ClassCastException.
 */
package app.renbero.ui;

import app.renbero.trust.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;
import kotlin.Unit;
import foundation.ButtonScope;
import kotlin.jvm.functions.Function3;
import material.AppIcon;
import kotlin.jvm.internal.Intrinsics;
import ui.Modifier;
import ui.ModifierCompanion;

public final class ButtonContent3 implements Function3 {
    public final int $r8$classId;
    public final ImageVector $content;

    public ButtonContent3(ImageVector imageVector, int classId) {
        this.$r8$classId = classId;
        this.$content = imageVector;
    }

    @Override
    public final Object invoke(Object scopeObj, Object composerObj, Object changedObj) {
        int classId = this.$r8$classId;
        ButtonScope buttonScope = (ButtonScope) scopeObj;
        Composer composer = (Composer) composerObj;
        int changed = (Integer) changedObj;
        switch (classId) {
            case 0:
                // A null scope fails here before anything is drawn.
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                // When shouldExecute returns false, nothing is emitted and skipToGroupEnd moves
                // past this group's contents from the last run.
                if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                    Modifier modifier = androidx.compose.foundation.layout.c_2.l(ModifierCompanion.INSTANCE, 30);
                    AppIcon.show(this.$content, null, modifier, 0L, composer, 432, 8);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                // Same flow as case 0; only the number handed to c_2.l differs.
                Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
                if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                    Modifier modifier2 = androidx.compose.foundation.layout.c_2.l(ModifierCompanion.INSTANCE, 24);
                    AppIcon.show(this.$content, null, modifier2, 0L, composer, 432, 8);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
