package app.renbero.trust;

import androidx.compose.runtime.CompositionLocal;
import kotlin.jvm.functions.Function1;

/** A composition local of the theme (E0.W0_2) under the name the decompiled code uses. */
public final class ThemeKey extends E0.W0_2 {
    public ThemeKey(CompositionLocal local, Function1 asRead) {
        // Adds nothing of its own; the local and reader pass straight to the superclass.
        super(local, asRead);
    }
}
