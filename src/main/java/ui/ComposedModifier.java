package ui;

import androidx.compose.runtime.Composer;

/** Compose's ComposedModifierKt under the name the decompiled code uses; only the members it calls. */
public final class ComposedModifier {
    private ComposedModifier() {}

    /** materializeModifier */
    public static Q0.r_2 materialize(Composer composer, androidx.compose.ui.Modifier modifier) {
        // This needs the current composer, so it is called only from inside composition.
        return Q0.a_2.c(composer, modifier);
    }
}
