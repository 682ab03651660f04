package Q0;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;

/** Compose's ComposedModifierKt under the name the decompiled code uses; only the members it calls. */
public final class a_2 {
    private a_2() {}

    /** materializeModifier */
    public static r_2 c(Composer composer, Modifier modifier) {
        return new r_2(ComposedModifierKt.materializeModifier(composer, modifier));
    }
}
