package androidx.compose.foundation.layout;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;

/** Not part of Compose: Compose's BoxScopeInstance under the name the decompiled code uses; only the members it calls. */
public final class b_2 {
    /** BoxScopeInstance */
    public static final b_2 a = new b_2();

    private b_2() {}

    /** align(alignment) */
    public Q0.r_2 a(Modifier modifier, Alignment alignment) {
        return new Q0.r_2(BoxScopeInstance.INSTANCE.align(modifier, alignment));
    }
}
